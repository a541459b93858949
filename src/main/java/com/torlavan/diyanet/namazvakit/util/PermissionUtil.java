/*
 * Checks and requests Android runtime permissions for the current Activity, tagging each request
 * with one of the code constants so onRequestPermissionsResult can tell requests apart. Each
 * single-permission request first shows an explanatory Snackbar when the system says a rationale
 * is due, then requests at once, while the grouped request asks only for what is still missing.
 * checkOnResult judges the outcome from the first result alone.
 */
package com.torlavan.diyanet.namazvakit.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torlavan.diyanet.namazvakit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared instance; each with() call points it at the Activity passed in, so checks and
 * requests run on the caller's Activity.
 */
public class PermissionUtil {

    private Activity context;
    private static PermissionUtil permissionHelper;

    /**
     * Request codes passed to requestPermissions and given back in the result callback; read and
     * write storage share code 2, so only the permissions array tells those two apart.
     */
    public static final int PERMISSION_FINE_LOCATION = 1;
    public static final int PERMISSION_READ_WRITE_STORAGE = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_CALL_PHONE = 4;
    public static final int PERMISSION_SILENT_MODE = 5;

    public static PermissionUtil with(Activity context) {

        if (permissionHelper == null) {

            permissionHelper = new PermissionUtil(context);

            return permissionHelper;

        } else {

            permissionHelper.context = context;
            return permissionHelper;

        }
    }

    /**
     * Public, so code can also build its own instance apart from the shared one that with() holds.
     */
    public PermissionUtil(Activity context) {

        this.context = context;

    }

    /**
     * Asks in one dialog for every phone, SMS and boot permission not yet granted, under the code
     * PERMISSION_SILENT_MODE, and from API 28 for ending calls too. No request is made when all are
     * granted. SilentModeActivity calls it when call rejection or the auto message is saved on.
     */
    public void requestMultiplePermissions() {

        String sendSms              = Manifest.permission.SEND_SMS;
        String callPhone            = Manifest.permission.CALL_PHONE;
        String readPhonePermission  = Manifest.permission.READ_PHONE_STATE;
        String receiveBootCompleted = Manifest.permission.RECEIVE_BOOT_COMPLETED;

        // Each check runs against the Activity set by the latest with() call and yields
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        int hasCallPhonePermission     = ContextCompat.checkSelfPermission(context, callPhone);
        int hasReadPhonePermission     = ContextCompat.checkSelfPermission(context, readPhonePermission);
        int hasSendSMSPermission       = ContextCompat.checkSelfPermission(context, sendSms);
        int hasReceiveBootCompleted = ContextCompat.checkSelfPermission(context, receiveBootCompleted);

        // Order here is the order of the result arrays: phone call, phone state, SMS, boot, then
        // answer calls. With CALL_PHONE already granted and READ_PHONE_STATE not, READ_PHONE_STATE
        // comes first, and checkOnResult would judge only that one.
        List<String> permissions = new ArrayList<String>();

        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {

            permissions.add(callPhone);

        }

        if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {

            permissions.add(readPhonePermission);

        }

        if (hasSendSMSPermission != PackageManager.PERMISSION_GRANTED) {

            permissions.add(sendSms);

        }

        if (hasReceiveBootCompleted != PackageManager.PERMISSION_GRANTED) {

            permissions.add(receiveBootCompleted);

        }

        if (Build.VERSION.SDK_INT >= 28 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {

            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);

        }

        if (!permissions.isEmpty()) {

            // Sized to the list, so toArray fills this array rather than allocating another.
            String[] params = permissions.toArray(new String[permissions.size()]);

            ActivityCompat.requestPermissions(context, params, PERMISSION_SILENT_MODE);

        }

    }

    /**
     * True only for a fine location grant; coarse location alone gives false.
     */
    public boolean isLocationPermissionGranted() {

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        return permissionState == PackageManager.PERMISSION_GRANTED;

    }

    public boolean isCameraPermissionGranted() {

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        return permissionState == PackageManager.PERMISSION_GRANTED;

    }
    /**
     * return only true when both permission granted
     */
    public boolean isReadWritePermissionGranted() {

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionState2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissionState == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Checks write access alone, unlike isReadWritePermissionGranted.
     */
    public boolean isWritePermissionGranted() {

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissionState == PackageManager.PERMISSION_GRANTED;

    }

    public boolean isCallPermissionGranted(){

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

        return permissionState == PackageManager.PERMISSION_GRANTED;

    }

    public void requestPermissionForCallPhone(View view){

        // shouldShowRequestPermissionRationale is true after an earlier denial without the
        // never-ask choice; the Snackbar then appears alongside the system dialog, because the
        // request below runs either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {

            DialogCreator.showPermissionSnackbar(view, context.getString(R.string.permission_call_info));

        }

        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);

    }

    public void requestPermissionForCamera(View view) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {

            DialogCreator.showPermissionSnackbar(view, context.getString(R.string.permission_camera_info));

        }

        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }

    public void requestPermissionForLocation(View view) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            DialogCreator.showPermissionSnackbar(view, context.getString(R.string.permission_location_info));

        }

        // Asks only for ACCESS_FINE_LOCATION, under code 1.
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FINE_LOCATION);

    }

    public void requestPermissionForWriteStorage(View view) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            DialogCreator.showPermissionSnackbar(view, context.getString(R.string.permission_storage));

        }

        // Shares code 2 and the permission_storage text with requestPermissionForReadStorage.
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_WRITE_STORAGE);

    }

    public void requestPermissionForReadStorage(View view) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            DialogCreator.showPermissionSnackbar(view, context.getString(R.string.permission_storage));

        }

        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_WRITE_STORAGE);

    }

    /**
     * Decides from grantResults[0] alone, whatever the permissions array holds. An empty array, as
     * when the dialog is cancelled, gives false; {GRANTED, DENIED} gives true.
     */
    public boolean checkOnResult(String permissions[], int[] grantResults) {

        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

}
