/*
 * Runs at app launch: it sets the UI and date locale, then sends the user to the wizard, the
 * location screen or the main screen. The locale comes from a stored preference; if none is
 * stored, it comes from the device language, falling back to English. Once the wizard has been
 * shown, saved screens are read from DBHelper on a background thread and checked for missing or
 * nearly expired day lists, which start a DataHelper prayer-time refresh when the device is
 * online. If automatic Drive sync is on and the device is connected, a GoogleApiClient first
 * reaches the Drive app folder, finds a named file, reads it as text and hands it to DataHelper
 * before opening MainActivity. Every Drive failure dismisses the shared progress dialog and falls
 * back to the local GetScreens path.
 */
package com.torlavan.diyanet.namazvakit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.addlocation.AddLocationActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivityNoAction;
import com.torlavan.diyanet.namazvakit.drive.ApiClientAsyncTask;
import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.reminder.AlarmService;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;
import com.torlavan.diyanet.namazvakit.widget.WidgetUpdaterService;
import com.torlavan.diyanet.namazvakit.wizard.WizardActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener and as the connection callback target for the Drive client built
 * in onCreate.
 */
public class SplashActivity extends BaseActivityNoAction implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * These four views are assigned by ButterKnife.bind in onCreate and are null before that call;
     * "button" serves as the retry button when an update is needed offline.
     */
    @Bind(R.id.con)
    Button button;
    @Bind(R.id.continueBtn)
    Button continueBtn;
    @Bind(R.id.updateContent)
    TextView updateContent;
    @Bind(R.id.backgroundImg)
    ImageView backgroundImg;
    private static int ANIM_VALE = 0;
    private static int ANIM_SCOR = 1;
    private DBHelper dbHelper;
    /**
     * Recreated by init on every onCreate; each failure path checks isShowing before dismissing
     * it, because the dialog may never have been shown.
     */
    public static ProgressDialog progressDialog;

    /**
     * Built on every launch, but connected only on the automatic Drive path; onDestroy disconnects
     * it if connected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by fileReadInAppFolderCallback with the id of the matching app-folder file, then
     * passed to RetrieveDriveFileContentsAsyncTask.
     */
    private DriveId driveId;

    private String TAG = "DriveApi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device language code: only "tr" is kept; for example, a device set to "de" gets "en" for
        // both language and date formatting.
        String deviceLanguage = Locale.getDefault().getLanguage();
        String localLanguage = "";
        String dateLocale;
        // An empty stored locale means the first run; after that the stored value wins over the
        // device language and is written back unchanged.
        if (TextUtils.isEmpty(PrefManager.getAppLocale(SplashActivity.this))) {
            if (deviceLanguage.equals("tr")) {
                localLanguage = deviceLanguage;
                dateLocale = deviceLanguage;

                DeviceUtil.setLang(SplashActivity.this, localLanguage);
                DeviceUtil.setDate(SplashActivity.this, dateLocale);
                PrefManager.setAppLocale(SplashActivity.this, localLanguage);
            } else {
                DeviceUtil.setLang(SplashActivity.this, "en");
                DeviceUtil.setDate(SplashActivity.this, "en");
                PrefManager.setAppLocale(SplashActivity.this, "en");
            }

        } else {
            localLanguage = PrefManager.getAppLocale(SplashActivity.this);
            dateLocale = PrefManager.getAppLocale(SplashActivity.this);

            DeviceUtil.setLang(SplashActivity.this, localLanguage);
            DeviceUtil.setDate(SplashActivity.this, dateLocale);
            PrefManager.setAppLocale(SplashActivity.this, localLanguage);
        }

        setContentView(R.layout.activity_splash);

        // Binding must happen before init, since init hides and configures the bound views.
        ButterKnife.bind(this);
        init();
        setClickListeners();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // Until the wizard has been shown, the saved screen file and all database rows are
        // cleared, so the wizard starts from an empty state.
        if (!PrefManager.getWizardShown(SplashActivity.this)) {
            deleteScreenFiles();
            dbHelper.deleteAll();

            startActivity(new Intent(SplashActivity.this, WizardActivity.class));
            finish();
        } else {


            // Old alarms are cancelled once; the flag is set in the task's onPostExecute, so a
            // launch before it finishes may start the task again.
            if (!PrefManager.isOldAlarmsCancelled(this))
                new CancelOldAlarmsTask().execute();


            // The Drive path needs both the preference and a live connection; the progress dialog
            // stays up until the Drive chain ends in MainActivity or in the GetScreens fallback.
            if (PrefManager.getDriveAutomatic(this) && DeviceUtil.isConnected(this)) {
                progressDialog.setMessage(getString(R.string.drive_loading));
                progressDialog.show();
                // veri driveden alinacak
                mGoogleApiClient.connect();

            } else
                new GetScreens().execute();


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removes screen.bin from internal storage; a missing file is skipped, and any exception is
     * printed and swallowed.
     */
    private void deleteScreenFiles() {
        try {
            String tempPath = getFilesDir()
                    + "/screen.bin";
            File savedScreen = new File(tempPath);
            if (savedScreen.exists())
                savedScreen.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DBHelper that GetScreens reads from and a non-cancelable progress dialog, and
     * hides the message and both buttons until checkDataIsUpdated decides whether they are needed.
     */
    private void init() {

        Glide.with(this)
                .load(R.drawable.splashbg)
                .crossFade().into(backgroundImg);

        dbHelper = new DBHelper(this);

        progressDialog = new ProgressDialog(SplashActivity.this);
        progressDialog.setCancelable(false);

        updateContent.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        continueBtn.setVisibility(View.GONE);

    }

    private void setClickListeners() {
        button.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
    }

    /**
     * Chooses the next screen. A null or empty list opens AddLocationActivity with
     * fromWizard=true. Any screen with no days, or whose last day is 15 or fewer days away, forces
     * an update. Otherwise the service is restarted and MainActivity opens.
     */
    private void checkDataIsUpdated(ArrayList<Screen> screenList) {

        continueBtn.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        if (screenList != null && screenList.size() != 0) {
            boolean needUpdate = false;
            {
                for (int i = 0; i < screenList.size(); i++) {

                    Screen s = screenList.get(i);
                    if ((s.getListDays() == null) || (s.getListDays().size() == 0)) {
                        // data yoksa eklecek
                        needUpdate = true;
                        break;
                    } else {
                        // data 15 gun icinde bitecek mi diye kontrol ediliyor
                        Date month = DateHelper.StringToDate(
                                s.getListDays().get(s.getListDays().size() - 1).getChristianEraDateShort() + " 00:00:01");

                        long diff = month.getTime() - System.currentTimeMillis();
                        // The divisor is 86,400,000 ms and fits in an int. Integer division
                        // truncates: 15.9 days gives 15, which triggers an update, and a past date
                        // gives a negative number, which also triggers one.
                        int remainingDays = (int) (diff / (24 * 3600 * 1000));

                        if (remainingDays <= 15) {
                            needUpdate = true;
                            break;
                        }
                    }
                }
            }

            // Online, the refresh runs through DataHelper behind the dialog; offline, the
            // force-update text and a try-again button are shown instead.
            if (needUpdate) {

                // data update edilecek
                if (DeviceUtil.isConnected(SplashActivity.this)) {

                    progressDialog.setMessage(getString(R.string.toast_updating_data));
                    progressDialog.show();

                    DataHelper.updatePrayTimesAsync(SplashActivity.this);

                } else {
                    updateContent.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);

                    updateContent.setText(getString(R.string.toast_force_update));
                    button.setText(getString(R.string.toast_try_again));
                }

            } else {
                // data guncel ise main activity e gidilecek
                PrayerTimeService.restartService(SplashActivity.this);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

        } else {
            // konum ekli degil. konum sayfasina gidilecek

            startActivity(new Intent(SplashActivity.this, AddLocationActivity.class).putExtra("fromWizard", true));
            finish();

        }
    }

    /**
     * continueBtn re-runs the local check. The other button needs a connection and retries the
     * update only while updateContent shows the force-update text, so that displayed text acts as
     * the state.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.continueBtn)
            new GetScreens().execute();
        else {
            if (!DeviceUtil.isConnected(SplashActivity.this)) {
                Toast.makeText(SplashActivity.this, getString(R.string.open_conn), Toast.LENGTH_LONG).show();
                return;
            }

            if (updateContent.getText().toString().equals(getString(R.string.toast_force_update))) {

                progressDialog.setMessage(getString(R.string.toast_updating_data));
                progressDialog.show();

                DataHelper.updatePrayTimesAsync(SplashActivity.this);

            }
        }


    }


    /**
     * Loads screens from the database off the main thread; checkDataIsUpdated then runs on the UI
     * thread with the result, which may be null or empty.
     */
    private class GetScreens extends AsyncTask<Void, Void, Void> {

        private ArrayList<Screen> screenList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            screenList = dbHelper.getScreens();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            checkDataIsUpdated(screenList);


        }
    }

    //region Google Drive

    private class UpdateFromDriveTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Raw text read from the Drive file, given through the constructor; the execute parameters
         * are ignored.
         */
        private String content;

        public UpdateFromDriveTask(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any exception from DataHelper.updateScreensFromDrive turns into false rather than
         * crashing the task.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {

                DataHelper.updateScreensFromDrive(SplashActivity.this, content);
                isSuccess = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return isSuccess;
        }

        /**
         * On failure it dismisses the dialog, shows an error toast and falls back to the local
         * screens. On success it refreshes widgets, restarts the service and opens MainActivity.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (!isSuccess) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(SplashActivity.this, getString(R.string.toast_error_when_process), Toast.LENGTH_LONG).show();
                new GetScreens().execute();

            } else {
                WidgetUpdaterService.refreshWidgets(SplashActivity.this);

                PrayerTimeService.restartService(SplashActivity.this);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

        }
    }

    /**
     * The exception from cancelOlds is caught, so onPostExecute always runs and marks the old
     * alarms cancelled, whether or not cancelling succeeded.
     */
    private class CancelOldAlarmsTask extends AsyncTask<Screen, Void, Void> {

        @Override
        protected Void doInBackground(Screen... params) {
            try {

                AlarmService prayerAlarmService = new AlarmService(SplashActivity.this);
                prayerAlarmService.cancelOlds();

            } catch (Exception e) {
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                PrefManager.setOldAlarmsCancelled(SplashActivity.this, true);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private final class RetrieveDriveFileContentsAsyncTask
            extends ApiClientAsyncTask<DriveId, Boolean, String> {

        public RetrieveDriveFileContentsAsyncTask(Context context) {
            super(context);
        }

        /**
         * Blocks on await, so this must stay on the background thread. A failed open returns null,
         * and an IOException leaves contents null.
         */
        @Override
        protected String doInBackgroundConnected(DriveId... params) {
            String contents = null;
            DriveFile file = params[0].asDriveFile();
            DriveApi.DriveContentsResult driveContentsResult = file.open(
                    getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
            if (!driveContentsResult.getStatus().isSuccess()) {
                return null;
            }
            DriveContents driveContents = driveContentsResult.getDriveContents();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(driveContents.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so "a\nb" becomes "ab".
                    builder.append(line);
                }
                contents = builder.toString();
            } catch (IOException e) {
                Log.e("GoogleDrive", "IOException while reading from the stream", e);
            }

            // The opened contents are discarded after reading, whether or not the read succeeded.
            driveContents.discard(getGoogleApiClient());
            return contents;
        }

        /**
         * A null result falls back to the local screens; any text goes on to UpdateFromDriveTask,
         * which keeps the dialog open.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Log.e("GoogleDrive", "Error while reading from the file");
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                new GetScreens().execute();
            } else {
                Log.e("GoogleDrive", "File contents: " + result);
                new UpdateFromDriveTask(result).execute();
            }

        }
    }

    /**
     * Receives the result of newDriveContents from onConnected. Failure falls back to the local
     * screens; success goes on to list the app folder's children.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("GoogleDrive", "Error while trying to create new file contents");
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        new GetScreens().execute();

                        return;
                    } else {

                        Drive.DriveApi.getAppFolder(mGoogleApiClient)
                                .listChildren(mGoogleApiClient)
                                .setResultCallback(fileReadInAppFolderCallback);

                    }

                }
            };

    /**
     * Takes the first child whose title equals NamazVaktiDeneme1.txt, ignoring case. When the
     * listing fails or no match is found, the dialog is dismissed and the local screens load.
     */
    final private ResultCallback<DriveApi.MetadataBufferResult> fileReadInAppFolderCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("GoogleDrive", "Error while listing the app folder");
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        new GetScreens().execute();
                        return;
                    }
                    MetadataBuffer buffer = result.getMetadataBuffer();
                    boolean isFound = false;
                    for (int i = 0; i < buffer.getCount(); i++) {
                        Log.e("GoogleDrive", "DriveId:" + buffer.get(i).getDriveId() + "  Title:" + buffer.get(i).getTitle());

                        if (buffer.get(i).getTitle().equalsIgnoreCase("NamazVaktiDeneme1.txt")) {
                            driveId = buffer.get(i).getDriveId();
                            isFound = true;
                            break;
                        }
                    }
                    buffer.release();

                    if (isFound) {
                        new RetrieveDriveFileContentsAsyncTask(SplashActivity.this)
                                .execute(driveId);
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        new GetScreens().execute();
                    }

                }
            };


    /**
     * Starts the Drive chain: new contents, then the app-folder listing, then the file read, then
     * the update from Drive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Drive.DriveApi.newDriveContents(mGoogleApiClient)
                .setResultCallback(contentsOpenedCallback);

    }

    /**
     * No handling here, so the progress dialog stays visible if the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A resolvable failure launches the resolution with request code 1000, and a
     * SendIntentException is ignored. An unresolvable failure shows the Play services error dialog
     * and loads the local screens.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {

            try {

                connectionResult.startResolutionForResult(this, 1000);

            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();

            new GetScreens().execute();
        }
    }


    /**
     * Code 1000 reconnects on RESULT_OK; a cancelled resolution dismisses the dialog and loads the
     * local screens. Code 2000 only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    mGoogleApiClient.connect();
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    new GetScreens().execute();
                }
                break;

            case 2000:

                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "File successfully saved.");
                }
                break;


            default:

                break;
        }
    }

    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // disconnect is called only on a built and connected client, so an early destroy before
        // the Drive path ran is handled.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }
}
