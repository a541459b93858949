/*
 * Reads the route's end points and the mosque's name from the launching intent. Once the map is
 * ready, it draws a red line between the points, marks the device in blue and the mosque in red,
 * and animates the camera to a box holding both. The map view is passed the activity's create,
 * resume, pause, destroy and low-memory calls, because a MapView does not follow the lifecycle by
 * itself.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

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

/**
 * Shows the way from the device ("origin") to a mosque ("destination") as a straight line between
 * two markers, with the camera fitted to both. Both points and the mosque name ("title") arrive
 * in the "args" Bundle extra.
 */
public class DrawRouteActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_route);
        mapView = (MapView) findViewById(R.id.map);

        // The bundle is read here and kept final, so the async map callback below uses these same
        // extras.
        final Bundle args = getIntent().getBundleExtra("args");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(args.getString("title"));

        // Initializing the maps library before the callback lets BitmapDescriptorFactory build the
        // marker icons.
        MapsInitializer.initialize(this);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng origin = args.getParcelable("origin");
                LatLng destination = args.getParcelable("destination");

                googleMap.addPolyline(new PolylineOptions().add(origin, destination).width(10).color(Color.RED));
                googleMap.addMarker(new MarkerOptions().position(origin)
                        .title(getString(R.string.toast_current_location))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                googleMap.addMarker(new MarkerOptions().position(destination).title(args.getString("title"))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                // A box built from only the two points has them on its corners. The 50 is padding
                // in pixels around it, so neither marker sits on the screen edge.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(origin);
                builder.include(destination);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate goes back by finishing this activity, not by navigating
        // to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
