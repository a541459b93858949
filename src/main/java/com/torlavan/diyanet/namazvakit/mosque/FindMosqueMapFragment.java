/*
 * Shows a list of mosques on a Google map. newInstance stores the list as a fragment argument, and
 * onCreateView binds the MapView, reads the list back and asks for the map asynchronously. Once
 * the map is ready, setMapFunctions adds a blue marker at the current location shared through
 * FindMosqueFragment and green markers for up to 30 mosques, then fits the camera to every mosque.
 * Tapping a mosque's info window opens DrawRouteActivity. The MapView only works if the fragment's
 * lifecycle calls are passed on to it, so onResume, onPause, onDestroy and onLowMemory forward
 * them.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindMosqueMapFragment extends BaseFragment {

    /**
     * Limits only the markers; the camera bounds further down still include every mosque in the
     * list.
     */
    public static final int SHOWN_MOSQUE_LIMIT = 30;
    /**
     * Left package-private so the ViewBinder can assign it directly.
     */
    @Bind(R.id.map)
    MapView mapView;
    private View view;
    private ArrayList<MosqueModel> mosques;
    /**
     * Null until onMapReady runs, which is why changeMapType checks it.
     */
    private GoogleMap googleMap;
    /**
     * Lets the info window click find the mosque behind a marker; only mosque markers are put
     * here, never the current-location marker.
     */
    private Map<Marker, MosqueModel> markerMosques;
    private AppCompatActivity activity;

    /**
     * The key "mosques" must match the one init reads back.
     */
    public static Fragment newInstance(ArrayList<MosqueModel> mosques) {
        Fragment targetFragment = new FindMosqueMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("mosques", mosques);
        targetFragment.setArguments(args);
        return targetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_mosque_map, container, false);
        // Must run before init, which calls methods on mapView.
        ButterKnife.bind(this, view);
        init(savedInstanceState);
        return view;
    }

    private void init(Bundle savedInstanceState) {
        markerMosques = new HashMap<>();
        mosques = (ArrayList<MosqueModel>) getArguments().getSerializable("mosques");
        // Initializing the maps library first lets BitmapDescriptorFactory build marker icons in
        // setMapFunctions.
        MapsInitializer.initialize(getActivity());
        // The MapView needs its own onCreate before it is used; passing savedInstanceState lets it
        // restore its camera state.
        mapView.onCreate(savedInstanceState);
        // The callback runs later, so markers, the adapter and the listeners exist only after the
        // map has loaded.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;
                setMapFunctions();
            }
        });
    }

    /**
     * Takes one of the GoogleMap MAP_TYPE constants; a call made before the map is ready is
     * dropped and not replayed.
     */
    public void changeMapType(int mapType) {
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    private void setMapFunctions() {
        // The current-location marker gets no snippet, and that is how the info window adapter and
        // the click listener tell it apart from mosque markers.
        if (FindMosqueFragment.currentLocation != null) {

            googleMap.addMarker(new MarkerOptions()
                    .title(getString(R.string.toast_current_location))
                    .position(new LatLng(FindMosqueFragment.currentLocation.getLatitude(), FindMosqueFragment.currentLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }

        List<MosqueModel> sublist = new ArrayList<>();
        // subList is a view of the first 30 entries, e.g. with 45 mosques only indexes 0 to 29 get
        // markers.
        if (mosques.size() > SHOWN_MOSQUE_LIMIT)
            sublist = mosques.subList(0, SHOWN_MOSQUE_LIMIT);
        else
            sublist.addAll(mosques);

        for (MosqueModel mosqueModel : sublist) {
            // Distances are stored in metres and shown in kilometres, as in the list. The ".#"
            // format keeps at most one decimal and no leading zero, e.g. 0.75 becomes ".8".
            Marker mosqueMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mosqueModel.lat, mosqueModel.lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .title(mosqueModel.name)
                    .snippet(new DecimalFormat(".#").format(mosqueModel.distance / 1000.0)));
            markerMosques.put(mosqueMarker, mosqueModel);
        }


        // Setting up info window properties
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.segment_map_info_window, null);
                // Only mosque markers carry a snippet, so they are the only ones that get the
                // custom name-and-distance window.
                if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
                    TextView name = (TextView) root.findViewById(R.id.sm_name);
                    name.setText(marker.getTitle());

                    TextView distance = (TextView) root.findViewById(R.id.sm_distance);
                    distance.setText(marker.getSnippet());
                } else {
                    // Returning an empty layout instead of null stops the map from falling back to
                    // its default window for the current-location marker.
                    root = new LinearLayout(getActivity());
                }
                return root;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Never reached in practice, because the map calls this only when getInfoWindow
                // returns null, and it never does.
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Ignores clicks on the current-location marker, which has no snippet.
                if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
                    LatLng origin = new LatLng(FindMosqueFragment.currentLocation.getLatitude(), FindMosqueFragment.currentLocation.getLongitude());
                    MosqueModel item = markerMosques.get(marker);
                    Bundle args = new Bundle();
                    args.putParcelable("origin", origin);
                    args.putParcelable("destination", marker.getPosition());
                    args.putString("title",item.name);
                    // DrawRouteActivity receives one bundle under "args" with the keys origin,
                    // destination and title, the same layout ArSurfaceView sends.
                    startActivity(new Intent(getActivity(), DrawRouteActivity.class).putExtra("args", args));

                }
            }
        });

        // Built from the full list, so the view also fits mosques that were left without a marker.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MosqueModel mosqueModel : this.mosques) {
            builder.include(new LatLng(mosqueModel.lat, mosqueModel.lng));
        }


        // LatLngBounds.Builder.build throws when no point was included, hence the size check; 50
        // is the padding in pixels around the bounds.
        if (this.mosques.size() > 0)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override passes the event on to the MapView after the fragment's own
        // handling.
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
        mapView.onLowMemory();
    }
}
