/*
 * Runs the settings screen: the theme picture set and light or dark mode, a manual prayer-time
 * refresh, the app language, the prayer notification service, and syncing the list of saved
 * screens with a file in the Google Drive app folder. onCreateView binds the views, then init
 * copies PrefManager values into the controls; the click handlers write preferences back and
 * start, restart or relaunch services and activities. Turning Drive sync on builds a
 * GoogleApiClient, and onConnected starts a callback chain that lists the app folder and lets the
 * user pull the file into the app or push the app's list to Drive, using the background tasks at
 * the end of the class. A single progressDialog, created in init, is shared by all of these steps.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.drive.ApiClientAsyncTask;
import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenBgHelper;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;
import com.torlavan.diyanet.namazvakit.widget.WidgetUpdaterService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * The fragment is both the connection callback and the failure listener for every client it
 * builds, so onConnected and onConnectionFailed report on whichever client is current.
 */
public class SettingsFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private View view;
    private static final int TITLE = R.string.title_activity_settings;
    private AppCompatActivity activity;

    @Bind(R.id.chooseTheme)
    RelativeLayout chooseTheme;
    @Bind(R.id.updateLayout)
    LinearLayout updateLayout;
    @Bind(R.id.driveLayout)
    RelativeLayout driveLayout;
    @Bind(R.id.notificationLayout)
    RelativeLayout notificationLayout;
    @Bind(R.id.themeTxt)
    TextView themeTxt;
    @Bind(R.id.darkRadio)
    RadioButton darkRadio;
    @Bind(R.id.lightRadio)
    RadioButton lightRadio;
    @Bind(R.id.themeImg1)
    ImageView themeImg1;
    @Bind(R.id.themeImg2)
    ImageView themeImg2;
    @Bind(R.id.driveSwitch)
    SwitchCompat driveSwitch;
    @Bind(R.id.notificationSwitch)
    SwitchCompat notificationSwitch;
    @Bind(R.id.scrollView)
    ScrollView scrollView;


    /**
     * themeType is 0, 1 or 2 for the mosque, city and nature picture sets, as setNewTheme maps
     * them.
     */
    private int themeType;
    /**
     * isLight mirrors the stored preference; the dark and light handlers compare against it, so
     * the activity is relaunched only when the mode actually changes.
     */
    private boolean isLight;
    private ProgressDialog progressDialog;


    /**
     * Built in onConnected from the saved screens; reset there, so each connection starts afresh.
     */
    private String content = "";
    /**
     * Null until the first Drive enable tap; each enable tap replaces it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set when the folder listing finds the sync file; both choices in the existing-file dialog
     * read it.
     */
    private DriveId driveId = null;
    /**
     * Holds the new, still empty contents from newDriveContents. createFile uses them when no sync
     * file exists yet.
     */
    private DriveApi.DriveContentsResult driveContentsResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come before init, because init reads and sets the bound views.
        ButterKnife.bind(this, view);

        initToolbar();
        init();

        // SwitchCompat flips its own checked state before this listener runs. In the stop branch
        // the switch already shows off, so Cancel puts it back on and OK only stores false. In the
        // enable branch it stays shown on while the client connects.
        driveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefManager.getDriveAutomatic(getActivity())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.title_drive))
                            .setMessage(getString(R.string.stop_synch))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PrefManager.setDriveAutomatic(getActivity(), false);
                                    driveSwitch.setChecked(false);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    driveSwitch.setChecked(true);
                                }
                            })
                            .show();
                } else {
                    progressDialog.setMessage(getString(R.string.toast_retrieving_data));
                    progressDialog.show();
                    // A new client is built on every enable tap; an earlier one is disconnected
                    // first.
                    if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(SettingsFragment.this)
                            .addOnConnectionFailedListener(SettingsFragment.this)
                            .build();

                    mGoogleApiClient.connect();
                }
            }
        });

        // The checked state is set from the stored flag rather than trusted from the toggle, so
        // the preference, the switch and the service agree. For example, a stored true gives an
        // unchecked switch, a stored false and a stopped service.
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefManager.getNotifEnabled(getActivity())) {
                    notificationSwitch.setChecked(false);
                    PrefManager.setNotifEnabled(getActivity(), false);
                    PrayerTimeService.stopService(getActivity());
                } else {
                    notificationSwitch.setChecked(true);
                    PrefManager.setNotifEnabled(getActivity(), true);
                    PrayerTimeService.startService(getActivity());
                }
            }
        });

        return view;
    }

    private void initToolbar() {
        // The host activity must be an AppCompatActivity with a support action bar, or this cast
        // or the setTitle call fails.
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(TITLE);
        // Needed for onCreateOptionsMenu to be called on this fragment at all.
        setHasOptionsMenu(true);
    }

    private void init() {
        // progressDialog is created here and is not cancelable, so only code dismisses it. Every
        // handler and Drive callback below relies on it existing.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        themeType = PrefManager.getThemeType(getActivity());
        isLight = PrefManager.getThemeLight(getActivity());

        setNewTheme(themeType);

        // Exactly one theme radio starts checked; the click handlers then switch between them.
        if (isLight) {
            lightRadio.setChecked(true);
        } else {
            darkRadio.setChecked(true);
        }

        if (PrefManager.getDriveAutomatic(getActivity())) {
            driveSwitch.setChecked(true);
        } else {
            driveSwitch.setChecked(false);
        }

        if (PrefManager.getNotifEnabled(getActivity())) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removing every item means no menu entries from the activity show while settings are
        // open.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isConnected is true only after a successful onConnected, so a client that never
        // connected or that failed is left alone.
        if (isConnected) {
            mGoogleApiClient.disconnect();
        }
    }

    @OnClick(R.id.chooseTheme)
    void onChooseThemeClick() {
        Intent intent = new Intent(getActivity(), ThemeActivity.class);
        // Request code 1000 is handled in onActivityResult, which stores the chosen picture set.
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.updateLayout)
    void onUpdateClick() {
        // The progress dialog shown here is dismissed in UpdateTask.onPostExecute.
        progressDialog.setMessage(getString(R.string.toast_updating_data));
        progressDialog.show();
        new UpdateTask().execute();
    }

    @OnClick(R.id.languageLayout)
    void onLanguageClick() {
        // Offers Turkish and English. Confirming a choice stores the locale and relaunches the app
        // from SplashActivity so the whole interface is rebuilt in that language.
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getString(R.string.language_choices));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);


        arrayAdapter.add(getString(R.string.language_tr));
        arrayAdapter.add(getString(R.string.language_en));

        builderSingle.setNegativeButton(getString(android.R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // setSingleChoiceItems below sets the same adapter again with its own listener, which
        // replaces this empty one.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        int selectedItem;
        // A stored "tr" pre-selects row 0; any other stored value pre-selects row 1, English.
        if (PrefManager.getAppLocale(getActivity()).equals("tr")) {
            selectedItem = 0;
        } else {
            selectedItem = 1;
        }
        // Tapping a row closes the list and opens a confirmation naming the choice. The choice is
        // matched by its displayed text, so the two language strings must differ.
        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                final String strName = arrayAdapter.getItem(item);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                builderInner.setMessage(strName);
                builderInner.setTitle(getString(R.string.language_choices));
                builderInner.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (strName.equals(getString(R.string.language_tr))) {
                            DeviceUtil.setLang(getActivity(), "tr");
                            DeviceUtil.setDate(getActivity(), "tr");
                            PrefManager.setAppLocale(getActivity(), "tr");
                        } else if (strName.equals(getString(R.string.language_en))) {
                            DeviceUtil.setLang(getActivity(), "en");
                            DeviceUtil.setDate(getActivity(), "en");
                            PrefManager.setAppLocale(getActivity(), "en");
                        }

                        // The service and the widgets are restarted so they pick up the new locale
                        // before the activity is replaced.
                        PrayerTimeService.restartService(getActivity());
                        WidgetUpdaterService.refreshWidgets(getActivity());

                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        getActivity().startActivity(intent);
                        // Finishing the current activity after starting SplashActivity leaves only
                        // the relaunched, relocalised screen on the back stack.
                        getActivity().finish();
                    }

                });
                builderInner.show();
                dialog.dismiss();
            }
        });
        builderSingle.show();

    }


    private void requestMultiplePermissions() {
        String permission1 = Manifest.permission.CALL_PHONE;
        String permission2 = Manifest.permission.READ_PHONE_STATE;
        String permission3 = Manifest.permission.SEND_SMS;
        String permission4 = Manifest.permission.RECEIVE_BOOT_COMPLETED;

        int hasPermission1 = ContextCompat.checkSelfPermission(getActivity(), permission1);
        int hasPermission2 = ContextCompat.checkSelfPermission(getActivity(), permission2);
        int hasPermission3 = ContextCompat.checkSelfPermission(getActivity(), permission3);
        int hasPermission4 = ContextCompat.checkSelfPermission(getActivity(), permission4);

        List<String> permissions = new ArrayList<>();

        if (hasPermission1 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission1);
        }
        if (hasPermission2 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission2);
        }
        if (hasPermission3 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission3);
        }
        if (hasPermission4 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission4);
        }
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(getActivity(), params, PermissionUtil.PERMISSION_SILENT_MODE);
        }
    }

    /**
     * Same toggle as the switch listener, for taps on the whole row. A row tap does not flip the
     * switch, so setChecked is what updates it.
     */
    @OnClick(R.id.notificationLayout)
    void onNotifClick() {
        if (PrefManager.getNotifEnabled(getActivity())) {
            notificationSwitch.setChecked(false);
            PrefManager.setNotifEnabled(getActivity(), false);
            PrayerTimeService.stopService(getActivity());
        } else {
            notificationSwitch.setChecked(true);
            PrefManager.setNotifEnabled(getActivity(), true);
            PrayerTimeService.startService(getActivity());
        }
    }

    @OnClick(R.id.driveLayout)
    void onDriveClick() {
        if (PrefManager.getDriveAutomatic(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.title_drive))
                    .setMessage(getString(R.string.stop_synch))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PrefManager.setDriveAutomatic(getActivity(), false);
                            driveSwitch.setChecked(false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            progressDialog.setMessage(getString(R.string.toast_retrieving_data));
            progressDialog.show();
            // The earlier client is disconnected so it does not stay connected next to the new
            // one, which receives this fragment's callbacks.
            if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mGoogleApiClient.connect();
        }
    }

    @OnClick(R.id.darkRadio)
    void onDarkClick() {
        // Does nothing when dark mode is already set. Otherwise it stores the mode and relaunches
        // MainActivity, finishing the current one so the theme applies when the UI is rebuilt.
        if (isLight) {
            lightRadio.setChecked(false);
            isLight = false;
            PrefManager.setThemeLight(getActivity(), isLight);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @OnClick(R.id.lightRadio)
    void onLightClick() {
        // Mirror of onDarkClick: it acts only when switching from dark to light.
        if (!isLight) {
            darkRadio.setChecked(false);
            isLight = true;
            PrefManager.setThemeLight(getActivity(), isLight);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 comes from ThemeActivity; on success, data must carry the "theme" extra, and a
        // missing extra falls back to 0, the mosque set. The new type is stored, previewed, and
        // passed to ScreenBgHelper. Code 2000 only logs.
        switch (requestCode) {
            case 1000:
                if (resultCode == getActivity().RESULT_OK) {
                    int type = data.getIntExtra("theme", 0);
                    PrefManager.setThemeType(getActivity(), type);
                    setNewTheme(type);

                    ScreenBgHelper.shuffleList(type);
                    ScreenBgHelper.clearSelector();
                }
                break;
            case 2000:
                if (resultCode == getActivity().RESULT_OK) {
                    Log.i("GoogleDrive", "File successfully saved.");
                }
                break;
        }
    }


    private void setNewTheme(int type) {
        // The guard skips the update once the fragment is detached, because getString needs an
        // attached activity. A type outside 0 to 2 leaves the text and images unchanged.
        if (getActivity() != null) {
            switch (type) {
                case 0:
                    themeTxt.setText(getString(R.string.theme_mosque));
                    Glide.with(this).load(R.drawable.cami_tema_1).crossFade().into(themeImg1);
                    Glide.with(this).load(R.drawable.cami_tema_2).crossFade().into(themeImg2);
                    break;
                case 1:
                    themeTxt.setText(getString(R.string.theme_city));
                    Glide.with(this).load(R.drawable.sehir_tema_1).crossFade().into(themeImg1);
                    Glide.with(this).load(R.drawable.sehir_tema_2).crossFade().into(themeImg2);
                    break;
                case 2:
                    themeTxt.setText(getString(R.string.theme_nature));
                    Glide.with(this).load(R.drawable.doga_tema_1).crossFade().into(themeImg1);
                    Glide.with(this).load(R.drawable.doga_tema_2).crossFade().into(themeImg2);
                    break;
            }
        }
    }

    /**
     * Refreshes the first screen's prayer times off the main thread and reports the outcome with a
     * toast; onUpdateClick shows the progress dialog first.
     */
    private class UpdateTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean result = false;
            try {
                // A failed step, including one from a detached activity, gives a false result,
                // which shows the error toast (updatePrayTimes swallows its failures).
                result = DataHelper.updateFirstScreen(getActivity(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the toast so the result is not shown under a blocking
            // dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == false) {
                Toast.makeText(getActivity(), getString(R.string.toast_error_when_process), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.toast_update_success), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the current client, which is null before the first Drive enable tap.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Set by onConnected and onConnectionFailed and read by onDestroy.
     */
    boolean isConnected = false;

    @Override
    public void onConnected(Bundle bundle) {
        // The text is the object ids of the saved non-GPS screens, joined by ';'. For example,
        // screens with ids 5, a GPS screen and 7 give "5;" for the first, nothing for the GPS one
        // and "7" for the last, so the result is "5;7". The separator depends on the position in
        // the full list, not the filtered one.
        isConnected = true;
        DBHelper dbHelper = new DBHelper(getActivity());
        final ArrayList<Screen> screens = dbHelper.getScreens();
        content = "";
        for (int i=0; i< screens.size(); i++) {
            Screen screen = screens.get(i);
            if (!screen.isFromGps()) {
                content = content + screen.getObjId() + (i!=screens.size()-1 ? ";" : "");
            }
        }

        // The flow continues in driveContentsCallback once the empty contents are ready.
        Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCallback);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the progress dialog is closed; isConnected and the switch are left as they are.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When the result has a resolution, it is started on the activity with request code 3000.
        // Without one, only the progress dialog is dismissed.
        isConnected = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 3000);
            } catch (IntentSender.SendIntentException e) {
                // Resolution could not be started; the failure is ignored
            }
        }
    }

    /**
     * Second step of the sync: it keeps the new contents, lists the app folder and looks for the
     * sync file by title. The user then picks the direction: pull into the app, push to Drive, or
     * create the file and push. Creating new contents failing also marks Drive as not connected in
     * preferences.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("GoogleDrive", "Error while trying to create new file contents");
                        PrefManager.setDriveConnected(getActivity(), false);
                        progressDialog.dismiss();
                        return;
                    }
                    driveContentsResult = result;

                    Drive.DriveApi.getAppFolder(mGoogleApiClient)
                            .listChildren(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                                @Override
                                public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                                    if (!metadataBufferResult.getStatus().isSuccess()) {
                                        Log.e("GoogleDrive", "Error while listing the app folder");
                                        progressDialog.dismiss();
                                        return;
                                    }

                                    MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                                    boolean fileExists = false;

                                    // Every entry up to the first match is logged. The first title
                                    // equal to "NamazVaktiDeneme1.txt", ignoring case, wins, and
                                    // its id goes into driveId.
                                    for (int i = 0; i < metadataBuffer.getCount(); i++) {
                                        Log.e("GoogleDrive", "DriveId:" + metadataBuffer.get(i).getDriveId() + "  Title:" + metadataBuffer.get(i).getTitle());
                                        if (metadataBuffer.get(i).getTitle().equalsIgnoreCase("NamazVaktiDeneme1.txt")) {
                                            driveId = metadataBuffer.get(i).getDriveId();
                                            fileExists = true;
                                            break;
                                        }
                                    }
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (fileExists) {
                                        // Existing file: the positive button pulls the Drive text
                                        // into the app and the negative button overwrites the file
                                        // with this device's list. Backing out of the dialog turns
                                        // the switch off again.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.title_drive))
                                                .setMessage(getString(R.string.update_drive_or_update_app))
                                                .setPositiveButton(getString(R.string.update_app_from_drive), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        progressDialog.show();
                                                        new RetrieveDriveFileContentsAsyncTask(getActivity()).execute(driveId);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.update_drive_from_app), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        progressDialog.show();
                                                        // content is the string onConnected built for this
                                                        // connection; the task keeps its own copy from this
                                                        // moment.
                                                        new EditContentsAsyncTask(getActivity(), content).execute(driveId.asDriveFile());
                                                    }
                                                })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialogInterface) {
                                                        driveSwitch.setChecked(false);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // No file yet: OK creates it in the app folder and then
                                        // writes the list into it. Backing out turns the switch
                                        // off.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.title_drive))
                                                .setMessage(getString(R.string.update_drive_and_start))
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        progressDialog.show();
                                                        // The file is created with the empty contents kept
                                                        // from newDriveContents; the screen list is written
                                                        // afterwards by EditContentsAsyncTask through
                                                        // fileCallback.
                                                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                                                .setTitle("NamazVaktiDeneme1.txt").setMimeType("text/plain").build();

                                                        Drive.DriveApi.getAppFolder(mGoogleApiClient)
                                                                .createFile(mGoogleApiClient, changeSet, driveContentsResult.getDriveContents())
                                                                .setResultCallback(fileCallback);
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialogInterface) {
                                                        driveSwitch.setChecked(false);
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });
                }
            };

    /**
     * Last step of first-time sync: once the file exists, its new DriveFile gets the content
     * string through EditContentsAsyncTask. A failure only dismisses the dialog and logs.
     */
    final private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        progressDialog.dismiss();
                        Log.e("GoogleDrive", "Error while trying to create the file");
                        return;
                    }
                    Log.e("GoogleDrive", "Created a file in App Folder: "
                            + result.getDriveFile().getDriveId());
                    new EditContentsAsyncTask(getActivity(), content).execute(result.getDriveFile());
                }
            };

    /**
     * Reads the whole sync file in the background and returns it as one string. Lines are appended
     * with no separator between them. The result is null when opening fails or a read error
     * occurs.
     */
    private final class RetrieveDriveFileContentsAsyncTask
            extends ApiClientAsyncTask<DriveId, Boolean, String> {

        public RetrieveDriveFileContentsAsyncTask(Context context) {
            super(context);
        }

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
                    builder.append(line);
                }
                contents = builder.toString();
            } catch (IOException e) {
                Log.e("GoogleDrive", "IOException while reading from the stream", e);
            }

            // The contents were opened read-only, so discarding them releases them without
            // changing the file.
            driveContents.discard(getGoogleApiClient());
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null) {
                Log.e("GoogleDrive", "Error while reading from the file");
                return;
            }
            Log.e("GoogleDrive", "File contents: " + result);
            // A non-null text is handed to UpdateFromDriveTask, which shows the progress dialog
            // again while the screens are updated.
            new UpdateFromDriveTask(result).execute();
        }
    }

    /**
     * Overwrites a Drive file with the given text. Opening it write-only means the written bytes
     * become the whole file. The commit is awaited, and its status decides the result passed to
     * onPostExecute.
     */
    public class EditContentsAsyncTask extends ApiClientAsyncTask<DriveFile, Void, Boolean> {

        private String content;

        public EditContentsAsyncTask(Context context, String content) {
            super(context);
            this.content = content;
        }

        @Override
        protected Boolean doInBackgroundConnected(DriveFile... args) {
            DriveFile file = args[0];
            try {
                DriveApi.DriveContentsResult driveContentsResult = file.open(
                        getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
                if (!driveContentsResult.getStatus().isSuccess()) {
                    return false;
                }
                DriveContents driveContents = driveContentsResult.getDriveContents();
                OutputStream outputStream = driveContents.getOutputStream();
                // getBytes uses the platform default charset.
                outputStream.write(content.getBytes());
                com.google.android.gms.common.api.Status status =
                        driveContents.commit(getGoogleApiClient(), null).await();
                return status.getStatus().isSuccess();
            } catch (IOException e) {
                Log.e("GoogleDrive", "IOException while appending to the output stream", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure only the dialog is closed; the stored sync flag and the switch stay as
            // they were.
            if (!result) {
                Log.e("GoogleDrive", "Error while editing contents");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            Log.e("GoogleDrive", "Successfully edited contents");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), getString(R.string.data_synch_success), Toast.LENGTH_LONG).show();
            // Only a confirmed commit turns automatic sync on and checks the switch.
            PrefManager.setDriveAutomatic(getActivity(), true);
            driveSwitch.setChecked(true);
        }
    }

    /**
     * Applies the text pulled from Drive to the saved screens in the background. Any exception
     * from updateScreensFromDrive gives a false result and the error toast.
     */
    private class UpdateFromDriveTask extends AsyncTask<String, Void, Boolean> {

        private String content;

        public UpdateFromDriveTask(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.toast_retrieving_data));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean result = false;
            try {
                DataHelper.updateScreensFromDrive(getActivity(), content);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == false) {
                Toast.makeText(getActivity(), getString(R.string.toast_error_when_process), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.data_synch_success), Toast.LENGTH_LONG).show();
                // On success the prayer-time service is restarted and the widgets refreshed so
                // they follow the new screen list, and automatic sync is stored as on.
                PrayerTimeService.restartService(getActivity());
                WidgetUpdaterService.refreshWidgets(getActivity());
                PrefManager.setDriveAutomatic(getActivity(), true);
                driveSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, tabletLayout's width is read again from the layout_width
        // dimension for the new configuration. The layout is kept full height and centred
        // horizontally.
        RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }
}
