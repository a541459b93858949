/*
 * Shows a swipeable pager of saved prayer-time location screens and, when location finding is on,
 * keeps a GPS-derived screen at index 0 up to date. GetScreens loads the screens from the database
 * off the main thread, then loadViews builds the pager and starts location tracking through
 * setGoogleApi. Fused location fixes reach onLocationChanged, which runs GetAddressTask when the
 * position has moved more than 500 m; that task prepends the new screen, restarts the prayer time
 * service and widgets, and refreshes the title. A platform GPS listener only reacts to the
 * provider being switched on or off, and removes the GPS screen when it is switched off. Adding a
 * location from the menu appends the returned screen and, if automatic Drive sync is on, writes
 * the ids of non-GPS screens to an existing app-folder file.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.addlocation.AddLocationActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.drive.ApiClientAsyncTask;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenPagerAdapter;
import com.torlavan.diyanet.namazvakit.home.helper.GoogleAddressService;
import com.torlavan.diyanet.namazvakit.home.helper.ParallaxTransformer;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;
import com.torlavan.diyanet.namazvakit.widget.WidgetUpdaterService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Acts as the fused location listener and as the connection callback target for the Drive client;
 * the location client has its own anonymous callbacks.
 */
public class HomeFragment extends BaseFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @Bind(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Most recent fused fix, used as the baseline for the 500 m movement check; it stays null
     * until the first fix or last-known location arrives.
     */
    private Location mLastLocation;
    /**
     * Client for LocationServices only; the Drive client below is built anew each time a location
     * is added with auto sync on.
     */
    private GoogleApiClient mLocationApiClient;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private View view;
    private GoogleAddressService addressService;
    private DBHelper dbHelper;
    private LocationManager locationManager;
    private android.location.LocationListener locationListener;
    private ScreenPagerAdapter adapter;
    private ParallaxTransformer transformer;
    private ArrayList<Screen> screens;
    /**
     * Mirrors PrefManager.getLocationFinding and decides in loadViews whether to start tracking or
     * to drop a leftover GPS screen.
     */
    private boolean locationIsChecked = false;
    private static final int TITLE = R.string.app_name;
    private AppCompatActivity activity;
    /**
     * Shown while screens load and dismissed by the first refreshTitle call that finds it showing.
     */
    public static ProgressDialog progressDialog;
    /**
     * Maximum number of screens before the add menu item is refused: 5 saved locations, or 6 when
     * a GPS screen sits at index 0.
     */
    private int screenLimit = 5;
    /**
     * Semicolon-separated screen ids built in onActivityResult and read later by
     * driveContentsCallback when the Drive file is written.
     */
    private String content="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // Not cancelable, so the user waits until the screens are loaded and the title is set.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.toast_setting_screens));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 300000 ms is five minutes, and the fastest interval equals it, so fixes arrive no more
        // often than every five minutes.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(300000L);
        mLocationRequest.setFastestInterval(300000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        initToolbar();
        // Only starts the asynchronous load; the pager is filled later in
        // GetScreens.onPostExecute.
        init();
        return view;
    }

    /**
     * Runs once the screens list is loaded. With location finding on, tracking starts; with it
     * off, a GPS screen left from earlier is deleted from the database and the list so no stale
     * position is shown.
     */
    private void loadViews() {
        if (locationIsChecked) {
            if (isAdded()) {
                setGoogleApi();
            }
        } else {
            if (screens.get(0).isFromGps()) {
                dbHelper.deleteScreen(screens.get(0).getObjId());
                screens.remove(0);
            }
        }
        // A GPS screen allows one extra location
        if (screens.get(0).isFromGps()) {
            // The offscreen page limit is kept one above screenLimit, so every page of a full list
            // stays attached while swiping.
            screenLimit=6;
            viewPager.setOffscreenPageLimit(7);
        } else {
            screenLimit=5;
            viewPager.setOffscreenPageLimit(6);
        }
        // The adapter holds the same list instance, so later inserts and removals only need
        // notifyDataSetChanged.
        adapter = new ScreenPagerAdapter(getFragmentManager(), screens);
        if (getActivity() != null && getFragmentManager() != null) {
            viewPager.setAdapter(adapter);
            viewPager.setPageTransformer(false, transformer);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the action bar title in step with the page the user swipes to.
                    refreshTitle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void init() {
        transformer = new ParallaxTransformer(ParallaxTransformer.TransformType.DEPTH);
        // Building the client does not connect it; setGoogleApi connects it, and onConnected then
        // calls setLocationListener.
        mLocationApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle arg0) {
                setLocationListener();
            }

            @Override
            public void onConnectionSuspended(int arg0) {
            }
        }).addApi(LocationServices.API).build();
        // Read before GetScreens starts so that loadViews sees the current setting.
        locationIsChecked = PrefManager.getLocationFinding(getActivity());
        // The application context is passed, so the address service is not tied to this activity's
        // lifetime.
        addressService = new GoogleAddressService(getActivity().getApplicationContext());
        if (getActivity() != null) {
            new GetScreens().execute();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        if (getActivity() != null) {
            Location locationOld = PrefManager.getLastLocation(getActivity());
            // A lookup is considered when the fix is more than 500 m from the stored location or
            // when index 0 is not yet a GPS screen. Without a previous fix, the stored location
            // must still be more than 500 m away; with one, the new fix must be more than 500 m
            // from it. Example: a first fix 800 m from the stored point starts a lookup, and a
            // next fix 300 m from that one does not.
            if (location.distanceTo(locationOld)>500.0F||!screens.get(0).isFromGps()) {
                if (mLastLocation==null) {
                    if (location.distanceTo(locationOld)>500.0F) {
                        new GetAddressTask(location).execute();
                    }
                } else {
                    if (mLastLocation.distanceTo(location) > 500.0F ) {
                        new GetAddressTask(location).execute();
                    }
                }
            }
            // Updated on every fix, so the next comparison is against the latest position rather
            // than the last one that triggered a lookup.
            mLastLocation = location;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tells the transformer about the new orientation, and re-selecting the current item
        // reapplies the page transforms.
        transformer.setOrientationChange();
        viewPager.setCurrentItem(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationApiClient != null && mLocationApiClient.isConnected()) {
            mLocationApiClient.disconnect();
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // locationManager is set only when setGoogleApi took its connect branch; a null manager or
        // listener throws here, and the exception is only logged.
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the location client connects and when GPS comes back on. Without permission it
     * requests it, using viewPager as the anchor view. With GPS active it takes the last known
     * fused location, runs a lookup under the same 500 m or no-GPS-screen rule, and subscribes
     * this fragment to periodic updates.
     */
    public void setLocationListener() {
        if (getActivity() != null) {
            if (PermissionUtil.with(getActivity()).isLocationPermissionGranted()) {
                if (getActivity() != null) {
                    if (DeviceUtil.isGpsActive(getActivity())){
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationApiClient);
                        Location locationOld = PrefManager.getLastLocation(getActivity());
                        if (mLastLocation != null) {
                            if (mLastLocation.distanceTo(locationOld)>500.0F||!screens.get(0).isFromGps()) {
                                new GetAddressTask(mLastLocation).execute();
                            }
                        }
                        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationApiClient, mLocationRequest, this);
                    }
                }
            } else {
                PermissionUtil.with(getActivity()).requestPermissionForLocation(viewPager);
            }
        }
    }

    /**
     * If already connected, tracking starts at once; otherwise the connect call leads to
     * onConnected, and a platform GPS listener is registered to follow the provider being switched
     * on or off.
     */
    private void setGoogleApi() {
        if (mLocationApiClient.isConnected()) {
            setLocationListener();
        } else {

             mLocationApiClient.connect();
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationListener = new android.location.LocationListener() {
                // Position fixes come through the fused client, so this listener ignores them and
                // only handles provider state.
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // Rereads the preference so that a setting changed while GPS was off is
                    // respected before tracking restarts.
                    locationIsChecked = PrefManager.getLocationFinding(getActivity());
                    if (locationIsChecked) {
                        if (mLocationApiClient.isConnected()) {
                            setLocationListener();
                        } else {
                            if (isAdded()) {
                                setGoogleApi();
                            }

                        }
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Stops fused updates and clears the stored location, then removes a GPS
                    // screen from the database and the list, restarts the prayer time service and
                    // widgets, and returns the limits to 5 and 6.
                    if (locationIsChecked) {
                        if (mLocationApiClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationApiClient, HomeFragment.this);
                            PrefManager.setLastLocation(getActivity(), null);
                        }
                    }
                    Screen screen = screens.get(0);
                    if (screen.isFromGps()) {
                        dbHelper.deleteScreen(screen.getObjId());
                        PrayerTimeService.restartService(getActivity());
                        WidgetUpdaterService.refreshWidgets(getActivity());
                        screens.remove(0);
                        screenLimit=5;
                        adapter.notifyDataSetChanged();
                        viewPager.setOffscreenPageLimit(6);
                        refreshTitle(0);
                    }
                }
            };
            try {
                // Without fine or coarse permission the GPS listener is not registered; an
                // exception from the check is logged and registration still goes ahead.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A minimum time and distance of 0 means every provider update is delivered,
                // although only the enable and disable callbacks do anything.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /*
   MENU
    */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from an earlier inflation are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add: {
                // Adding is refused once the list is full: for example, 5 saved screens without a
                // GPS screen meet the limit of 5 and show the warning toast. Request code 1000 is
                // matched in onActivityResult.
                if(screens.size()>=screenLimit){
                    Toast.makeText(getActivity(),getString(R.string.toast_location_limit_warn), Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(getActivity(), AddLocationActivity.class);
                    intent.putExtra("fromHome", true);
                    startActivityForResult(intent, 1000);
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the add-location screen are handled. The returned screen goes at the
        // end of the list, so the current page stays, but its title is refreshed.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 1000) {
                Screen screen = (Screen) data.getSerializableExtra("screen");
                screens.add(screens.size(), screen);
                adapter.notifyDataSetChanged();
                refreshTitle(viewPager.getCurrentItem());

                if (PrefManager.getDriveAutomatic(getActivity())) {
                    if (DeviceUtil.isConnected(getActivity())) {
                        content = "";
                        // GPS screens are skipped, and a ';' follows each id except the one at the
                        // last index. Example: screens with ids 3 (GPS), 7 and 9 give "7;9".
                        for (int i = 0; i < screens.size(); i++) {
                            Screen tmpScreen = screens.get(i);
                            if (!tmpScreen.isFromGps()) {
                                content += tmpScreen.getObjId() + (i == (screens.size() - 1) ? "" : ";");
                            }

                        }
                        // The client is limited to the app folder scope, and its callbacks are
                        // this fragment, so onConnected starts the write. A client left from an
                        // earlier add is disconnected first.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                            mGoogleApiClient.disconnect();
                        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                        mGoogleApiClient.connect();
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The new contents are only checked for success; the callback then looks up the existing
        // file in the app folder.
        Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCallback);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Opens the given file write-only, writes the content bytes and commits, blocking on each
     * await in the background thread. It returns the commit's success, or false when opening fails
     * or writing throws IOException.
     */
    public class EditContentsAsyncTask extends ApiClientAsyncTask<DriveFile, Void, Boolean> {

        /**
         * The task keeps its own reference to the content string, so later reassignment of the
         * fragment's field does not change what is written.
         */
        private String content;

        public EditContentsAsyncTask(Context context, String content) {
            super(context);
            this.content = content;
        }

        @Override
        protected Boolean doInBackgroundConnected(DriveFile... args) {
            DriveFile file = args[0];
            try {
                DriveApi.DriveContentsResult driveContentsResult = file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY,
                        null).await();
                if (!driveContentsResult.getStatus().isSuccess()) {
                    return false;
                }
                DriveContents driveContents = driveContentsResult.getDriveContents();
                OutputStream outputStream = driveContents.getOutputStream();
                outputStream.write((content).getBytes());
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
            // The outcome is only logged; nothing in the UI reports it.
            if (!result) {
                Log.e("GoogleDrive", "Error while editing contents");
                return;
            }
            Log.e("GoogleDrive", "Successfully edited contents");
        }
    }

    /**
     * When new contents are obtained, the app folder's children are listed and the first whose
     * title matches "NamazVaktiDeneme1.txt" ignoring case is edited with the current content. When
     * no such file is found, nothing is created or written.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("GoogleDrive", "Error while trying to create new file contents");
                        return;
                    }
                    Drive.DriveApi.getAppFolder(mGoogleApiClient)
                            .listChildren(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                                @Override
                                public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                                    MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
                                    boolean isFileExists = false;
                                    DriveId resultDriveId = null;
                                    for (int k = 0; k < mdb.getCount(); k++) {
                                        Log.e("GoogleDrive", "DriveId:" + mdb.get(k).getDriveId() + "  Title:" + mdb.get(k).getTitle());
                                        if (mdb.get(k).getTitle().equalsIgnoreCase("NamazVaktiDeneme1.txt")) {
                                            isFileExists = true;
                                            resultDriveId = mdb.get(k).getDriveId();
                                            break;
                                        }
                                    }
                                    if (isFileExists) {
                                        new EditContentsAsyncTask(getActivity(), content).execute(resultDriveId.asDriveFile());
                                    }
                                }
                            });


                }
            };

    /**
     * Reads the screens from the database off the main thread; onPostExecute then builds the pager
     * and title on the main thread. dbHelper is also created here, so it stays null until this
     * task has run.
     */
    private class GetScreens extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            dbHelper = new DBHelper(getActivity());
            screens = dbHelper.getScreens();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadViews();
            refreshTitle(0);
        }
    }

    /**
     * Sets the action bar title to "City - County" for the screen at the given position, and on
     * the first call also dismisses the loading dialog.
     */
    private void refreshTitle(int position) {
        if(isAdded()) {
            String cityName = screens.get(position).getCountyInfo().getCityName();
            String countyName = screens.get(position).getCountyInfo().getCountyName();
            activity = (AppCompatActivity) getActivity();
            // An action bar error is only logged, so the dialog is still dismissed.
            try {
                activity.getSupportActionBar().setTitle(cityName + " - " + countyName);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the app name until the screens are loaded, and asks for an options menu so the add
     * item appears.
     */
    private void initToolbar() {
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(TITLE);
        setHasOptionsMenu(true);
    }

    /**
     * Turns a location into a screen through the address service in the background. On success it
     * stores the location as the new baseline and raises the limit to 6. onPostExecute puts the
     * screen at index 0 in place of an older GPS screen, restarts the prayer time service and
     * widgets, refreshes the pager, raises the offscreen limit to 7 and jumps to the first page.
     */
    private class GetAddressTask extends AsyncTask<String, Void, Boolean> {
        private final Location location;
        private Screen newScreen;

        public GetAddressTask(Location location) {
            this.location = location;
        }

        @Override
        protected Boolean doInBackground(String... unused) {
            newScreen = addressService.addScreen(location);
            if (newScreen != null) {
                if(getActivity()!=null){
                    PrefManager.setLastLocation(getActivity(),location);
                }
                screenLimit=6;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing changes on failure or when the fragment is detached, and the previous
            // screens stay as they were.
            if (result && getActivity() != null) {
                if (screens.get(0).isFromGps())
                    screens.remove(0);
                screens.add(0, newScreen);
                PrayerTimeService.restartService(getActivity());
                WidgetUpdaterService.refreshWidgets(getActivity());
                adapter.notifyDataSetChanged();
                viewPager.setOffscreenPageLimit(7);
                refreshTitle(0);
                viewPager.setCurrentItem(0);
            }
        }
    }
}
