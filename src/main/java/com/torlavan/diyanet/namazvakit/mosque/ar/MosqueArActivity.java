/*
 * Shows nearby mosques on an AR surface view that turns with the device and follows the user's
 * position. onCreate keeps only the mosques from the intent whose distance is at most 1000, then
 * connects a Google API client. Once connected, the client pushes the last known location and then
 * periodic updates to arSurfaceView. An orientation sensor listener, registered from onResume to
 * onPause, feeds the heading to the view as its offset. The filtered list reaches the view only
 * through a timer task started in onPostCreate, which runs three seconds later on the UI thread.
 */
package com.torlavan.diyanet.namazvakit.mosque.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivityPortrait;
import com.torlavan.diyanet.namazvakit.mosque.MosqueModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MosqueArActivity extends BaseActivityPortrait {

    public static final int POST_DATA_DELAY = 3000;
    private GoogleApiClient mGoogleApiClient;
    private Location userLocation;
    private ArrayList<MosqueModel> mosques;
    /**
     * Mosques from the intent within a distance of 1000, filled once in onCreate and handed to the
     * view by the timer task in onPostCreate.
     */
    private ArrayList<MosqueModel> poiList = new ArrayList<>();
    @Bind(R.id.arSurfaceView) ArSurfaceView arSurfaceView;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private Timer timer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosque_ar);
        ButterKnife.bind(this);
        initToolbar();
        init();
        // The intent extra under the key "mosques" must hold an ArrayList of MosqueModel, and the
        // cast to that type is unchecked.
        mosques = (ArrayList<MosqueModel>) getIntent().getSerializableExtra("mosques");
        for (int i = 0; i < mosques.size(); i++) {
            // Inclusive bound: a mosque at distance 1000 is kept and one at 1001 is dropped.
            if (mosques.get(i).distance <= 1000) {
                poiList.add(mosques.get(i));
            }
        }
        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override public void onConnected(Bundle bundle) {

                try {

                    // This is null when no fix is known yet; the view then gets its first position
                    // from the update listener below.
                    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {

                        userLocation = mLastLocation;
                        if (arSurfaceView != null) {
                            arSurfaceView.setMyLocation(userLocation.getLatitude(), userLocation.getLongitude());
                            arSurfaceView.invalidate();
                        }
                    }
                    LocationRequest mLocationRequest = new LocationRequest();
                    // Updates arrive about every 5000 ms, and the fastest interval of the same
                    // value keeps them from coming more often.
                    mLocationRequest.setInterval(5000);
                    mLocationRequest.setFastestInterval(5000);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                        // Each fix replaces userLocation and, once the view is bound, moves the
                        // view to the new position and redraws it.
                        @Override public void onLocationChanged(Location location) {

                            userLocation = location;
                            if (arSurfaceView != null) {
                                arSurfaceView.setMyLocation(location.getLatitude(), location.getLongitude());
                                arSurfaceView.invalidate();
                            }
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onConnectionSuspended(int i) {

            }
        }).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    private void init() {

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // For this sensor type, values[0] is the azimuth in degrees, which mListener passes to the
        // view.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override protected void onDestroy() {

        super.onDestroy();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Ends the timer thread and drops the hand-over if it has not run yet.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override protected void onResume() {

        super.onResume();
        // SENSOR_DELAY_GAME gives frequent readings so the view can keep up as the device turns.
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override protected void onPause() {

        super.onPause();
        // Registered again in onResume.
        mSensorManager.unregisterListener(mListener);
    }

    /**
     * One shared instance, so the listener that onPause unregisters is the same one onResume
     * registered.
     */
    private final SensorEventListener mListener = new SensorEventListener() {
        @Override public void onSensorChanged(SensorEvent event) {
            if (arSurfaceView != null) {
                // Azimuth in degrees from 0 to 359: for example, facing east gives 90, and that
                // value becomes the view's offset.
                arSurfaceView.setOffset(event.values[0]);
                arSurfaceView.invalidate();
            }
        }

        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // The points are handed over only after POST_DATA_DELAY ms (3000), on a Timer thread that
        // onDestroy cancels, and posted back to the UI thread because views may only be touched
        // there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Looks the view up again by id, which gives the same view ButterKnife
                        // bound to the field.
                        arSurfaceView = (ArSurfaceView) findViewById(R.id.arSurfaceView);
                        arSurfaceView.setPois(poiList);
                        arSurfaceView.invalidate();
                    }
                });
            }
        }, POST_DATA_DELAY);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in initToolbar closes this screen, and every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {

        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_ar));
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }
}
