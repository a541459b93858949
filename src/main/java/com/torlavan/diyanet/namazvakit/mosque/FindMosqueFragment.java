/*
 * Shows mosques near the device. Creating the view shows a progress dialog and connects a Play
 * services location client; once a location is known and the device is online, a background task
 * loads nearby mosques into a tabbed pager. The first location comes from the last known location
 * or from the first update, and later updates start a new load only after a move of more than 500
 * m. A failure, an empty result, no connection or GPS being off shows a message panel and hides
 * the map-type and AR menu items, which onCreateOptionsMenu fetches. The static currentLocation is
 * set on each successful load and read by FindMosqueListFragment.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.mosque.ar.MosqueArActivity;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import java.util.ArrayList;

public class FindMosqueFragment extends BaseFragment {

    /**
     * Location that the shown list was loaded for; static, so FindMosqueListFragment can read it
     * as the route origin.
     */
    public static Location currentLocation;
    private static final int TITLE = R.string.find_mosque;
    private ProgressDialog progressDialog;
    @Bind(R.id.viewPager) ViewPager viewPager;
    @Bind(R.id.tabLayout) TabLayout tabLayout;
    @Bind(R.id.wifiView) LinearLayout wifiView;
    @Bind(R.id.wifiMsg) TextView wifiTxt;
    private View view;
    private FindMosquePagerAdapter adapter;
    private AppCompatActivity activity;
    private View layerItemView;
    /**
     * Fetched in onCreateOptionsMenu; hidden whenever there is no list to show and shown again
     * after a successful load.
     */
    private MenuItem arItem, hybridItem, streetItem, satelliteItem;
    /**
     * Last successful result; passed to the pager and to the AR screen.
     */
    private ArrayList<MosqueModel> mosques;
    /**
     * Most recently started load; onDestroy cancels it.
     */
    private GetNearMosquesTask task;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Location whose load was started, or null when none has started; null makes the next update
     * try to start a load.
     */
    private Location mLastLocation;

    public FindMosqueFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_mosque, container, false);
        // Binding must come before wifiView and the other bound fields are used below.
        ButterKnife.bind(this, view);
        // The same dialog is reused: its message changes from getting location to getting mosques
        // in GetNearMosquesTask.onPreExecute.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.toast_getting_location));
        progressDialog.show();

        // The message panel stays hidden until an error, no connection or an empty result needs
        // it.
        wifiView.setVisibility(View.GONE);
        initToolbar();
        setLocationListener();
        return view;
    }

    /**
     * Builds and connects the location client. All the work happens in onConnected: check the
     * location permission, use the cached location if there is one, then subscribe to updates.
     */
    public void setLocationListener() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The callback can fire after the fragment detached; without this check
                        // getActivity() calls below would fail. A client that connects this late
                        // is disconnected here, as onDestroy only disconnects a connected one.
                        if (getActivity() == null) {
                            mGoogleApiClient.disconnect();
                            return;
                        }
                        if (PermissionUtil.with(getActivity()).isLocationPermissionGranted()) {
                            // Can be null when no location is cached, which leads to the GPS check
                            // or to waiting for an update.
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            LocationRequest mLocationRequest = new LocationRequest();
                            // 5 * 60 * 1000 = 300000 ms, so updates arrive every five minutes. The
                            // fastest interval is the same, so they never arrive more often.
                            mLocationRequest.setInterval(5 * 60 * 1000);
                            mLocationRequest.setFastestInterval(5 * 60 * 1000);
                            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            // A cached location with a connection loads at once. With no
                            // connection, the no-connection message is shown. The mosque list is
                            // otherwise left to the updates.
                            if (mLastLocation != null) {
                                if (DeviceUtil.isConnected(getActivity())) {
                                    task = new GetNearMosquesTask(mLastLocation);
                                    task.execute();
                                } else {
                                    // Not kept, so the first update once online loads the list.
                                    mLastLocation = null;
                                    wifiView.setVisibility(View.VISIBLE);
                                    wifiTxt.setText(getString(R.string.open_conn));
                                    arItem.setVisible(false);
                                    streetItem.setVisible(false);
                                    satelliteItem.setVisible(false);
                                    hybridItem.setVisible(false);
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }

                            } else if (!DeviceUtil.isGpsActive(getActivity())) {
                                wifiView.setVisibility(View.VISIBLE);
                                arItem.setVisible(false);
                                streetItem.setVisible(false);
                                satelliteItem.setVisible(false);
                                hybridItem.setVisible(false);
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            // Updates are requested in every permitted branch, including after an
                            // immediate load, so a move of more than 500 m reloads the list.
                            if (mGoogleApiClient.isConnected()) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        // mLastLocation is set only when a load starts. While
                                        // offline it stays null, and each later update retries.
                                        if (mLastLocation == null) {
                                            if (DeviceUtil.isConnected(getActivity())) {
                                                task = new GetNearMosquesTask(location);
                                                task.execute();
                                                mLastLocation = location;
                                            } else {
                                                wifiView.setVisibility(View.VISIBLE);
                                                wifiTxt.setText(getString(R.string.open_conn));
                                                arItem.setVisible(false);
                                                streetItem.setVisible(false);
                                                satelliteItem.setVisible(false);
                                                hybridItem.setVisible(false);
                                                if (progressDialog.isShowing())
                                                    progressDialog.dismiss();
                                            }
                                        } else if (mLastLocation.distanceTo(location) > 500) {
                                            // Reload only after moving more than 500 m
                                            task = new GetNearMosquesTask(location);
                                            task.execute();
                                            mLastLocation = location;
                                        }
                                    }
                                });
                            }
                        } else {
                            // Without location permission nothing is read or loaded; a permission
                            // request is made instead, with viewPager as its argument.
                            PermissionUtil.with(getActivity()).requestPermissionForLocation(viewPager);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    /**
     * Each load builds a new adapter, since the adapter and its map page keep the list they were
     * built with. The pages are children of this fragment (from API 17), so they go with it.
     */
    private void initPager() {
        adapter = new FindMosquePagerAdapter(getActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? getChildFragmentManager() : getFragmentManager(), mosques);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so swiping between tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // isTablet comes from BaseFragment; on tablets the tabs scroll instead of using fixed
        // widths.
        if (isTablet)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void initToolbar() {
        // The cast requires the host to be an AppCompatActivity with a support action bar;
        // otherwise this line or the next throws.
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(TITLE);
        // Without this call onCreateOptionsMenu is not invoked, and the menu item fields stay
        // null.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so only this fragment's menu_mosque items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_mosque, menu);
        arItem = menu.findItem(R.id.item_ar);
        hybridItem = menu.findItem(R.id.item_map_hybrid);
        streetItem = menu.findItem(R.id.item_map_street);
        satelliteItem = menu.findItem(R.id.item_map_satellite);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id is left to the superclass.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case R.id.item_map_street:
                // Each map-type item passes a GoogleMap type constant to the current pager
                // adapter.
                adapter.changeMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.item_map_hybrid:
                adapter.changeMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.item_map_satellite:
                adapter.changeMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.item_ar:
                // The AR screen needs the camera. Without the permission, this tap only asks for
                // it.
                if (PermissionUtil.with(getActivity()).isCameraPermissionGranted()) {
                    goArActivity();
                } else {
                    PermissionUtil.with(getActivity()).requestPermissionForCamera(viewPager);
                }
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    public void goArActivity() {
        Intent arIntent = new Intent(getActivity(), MosqueArActivity.class);
        // The list goes in as a Serializable extra under "mosques", the same key
        // FindMosqueListFragment uses in its arguments.
        arIntent.putExtra("mosques", mosques);
        startActivity(arIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the tablet container's width from the dimension resource, centred and full
        // height, so a width that differs per configuration takes effect.
        RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }

    /**
     * Takes its location in the constructor; the String parameters of execute are unused.
     */
    private class GetNearMosquesTask extends AsyncTask<String, Void, ArrayList<MosqueModel>> {

        private final Location location;

        public GetNearMosquesTask(Location location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissing and re-showing with the new message covers the dialog being either still
            // open or already closed.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog.setMessage(getString(R.string.toast_getting_mosques));
            progressDialog.show();
        }

        @Override
        protected ArrayList<MosqueModel> doInBackground(String... strings) {
            // Runs off the main thread. onPostExecute treats null as a failure and an empty list
            // as no mosques found.
            return MosquesService.getNearMosques(location);
        }

        @Override
        protected void onPostExecute(ArrayList<MosqueModel> mosques) {
            if (mosques == null) {
                String msg;
                // With a null result, the connection state picks the message: offline gets the
                // open-connection text, and anything else gets a generic processing error.
                if (DeviceUtil.isConnected(getActivity()))
                    msg = getString(R.string.toast_error_when_process);
                else
                    msg = getString(R.string.open_conn);

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                wifiTxt.setText(msg);
                wifiView.setVisibility(View.VISIBLE);
                arItem.setVisible(false);
                streetItem.setVisible(false);
                satelliteItem.setVisible(false);
                hybridItem.setVisible(false);
            } else if (mosques.size() == 0) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                wifiView.setVisibility(View.VISIBLE);
                wifiTxt.setText(getString(R.string.not_found_mosque));
                arItem.setVisible(false);
                streetItem.setVisible(false);
                satelliteItem.setVisible(false);
                hybridItem.setVisible(false);
            } else {
                // Set only on success, so the list's route origin matches the location the list
                // was loaded for.
                currentLocation = location;
                FindMosqueFragment.this.mosques = mosques;
                arItem.setVisible(true);
                streetItem.setVisible(true);
                satelliteItem.setVisible(true);
                hybridItem.setVisible(true);
                // Builds a fresh adapter with the new list, replacing any earlier pager content.
                initPager();

                // onPostExecute already runs on the main thread, so runOnUiThread runs this
                // Runnable immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiView.setVisibility(View.GONE);
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here stops the dialog from outliving the fragment.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Disconnecting stops the location updates requested in onConnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        if (task != null && !task.isCancelled()) {
            // cancel(false) does not interrupt a running request, but AsyncTask then skips
            // onPostExecute, so no UI is touched after destruction.
            task.cancel(false);
        }

    }
}
