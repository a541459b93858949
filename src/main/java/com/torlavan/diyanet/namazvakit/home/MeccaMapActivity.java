/*
 * Shows on a Google map a red line and red markers between the selected county's geocoded position
 * and the fixed meccaLoc point, then zooms to fit both. The county arrives as a CountyInfo extra
 * named "countyInfo"; onCreate reads it before initToolbar builds the title from it, and before
 * init starts the map. init shows a blocking progress dialog, and every exit path of the async
 * onMapReady callback dismisses it. The lifecycle methods forward each callback to the embedded
 * MapView, which needs them to work.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MeccaMapActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before init calls mapView.onCreate
     * and getMapAsync.
     */
    @Bind(R.id.map)
    MapView mapView;

    private GoogleMap googleMap;
    /**
     * Read from the launching intent; both the toolbar title and the geocoding query use it, so
     * the intent must carry it.
     */
    private CountyInfo countyInfo;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mecca_map);
        ButterKnife.bind(this);
        // Read before initToolbar because the title is built as "City-County" from this object.
        countyInfo = (CountyInfo) getIntent().getSerializableExtra("countyInfo");

        initToolbar();
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the map stays covered until onMapReady dismisses the dialog on
        // success, on an empty geocoder result or on an IOException.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.toast_retrieving_data));
        progressDialog.show();

        // Initialising the maps library before the map is ready lets BitmapDescriptorFactory and
        // CameraUpdateFactory be used in onMapReady. The saved state must be forwarded to
        // mapView.onCreate before getMapAsync is called.
        MapsInitializer.initialize(this);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                MeccaMapActivity.this.googleMap = gMap;

                Geocoder coder = new Geocoder(MeccaMapActivity.this, Locale.getDefault());
                List<Address> list;
                try {
                    // Get the location latitude/longitude from the county, city and country names,
                    // since one county name can stand for places in several cities
                    list = coder.getFromLocationName(countyInfo.getCountyName() + ", "
                            + countyInfo.getCityName() + ", " + countyInfo.getCountryName(), 1);
                    // No match for the county name leaves the map at its default camera with
                    // nothing drawn.
                    if (list == null || list.isEmpty()) {
                        progressDialog.dismiss();
                        return;
                    }
                    // Only the first match is used, since at most one result is requested.
                    LatLng addressLoc = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                    LatLng meccaLoc = new LatLng(21.422492, 39.826178);

                    // Draw a line between the addressLoc and meccaLoc
                    googleMap.addPolyline(new PolylineOptions()
                            .add(addressLoc,
                                    meccaLoc)
                            .width(10)
                            .color(Color.RED));
                    // Add marker to the addressLoc
                    googleMap.addMarker(new MarkerOptions().position(addressLoc).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    // Add marker to the meccaLoc (Kaabe)
                    googleMap.addMarker(new MarkerOptions().position(meccaLoc).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                    // Focus view on the map
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(addressLoc);
                    builder.include(meccaLoc);
                    // Bounds built from the two points, animated with 50 pixels of padding on each
                    // side so neither marker sits on the screen edge.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

                    progressDialog.dismiss();
                } catch (IOException e) {
                    // Geocoder throws IOException when the lookup service is unreachable; the
                    // dialog is still dismissed so the screen is not left blocked, and the user is
                    // told the lookup failed.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MeccaMapActivity.this, getString(R.string.toast_error_when_process), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width is re-read from R.dimen.layout_width, which resolves against the new
        // configuration, then the layout is re-centred. The framework calls this method only when
        // the activity handles the configuration change itself.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        final RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);
        tabletLayout.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow enabled in initToolbar closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        // getSupportActionBar() is dereferenced directly, so the theme must supply an action bar.
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(countyInfo.getCityName() + "-" + countyInfo.getCountyName());
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each of these lifecycle calls forwarded to it in step with the activity.
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passing low-memory along lets the map release its cached data.
        mapView.onLowMemory();
    }
}
