/*
 * Starts the route screen with an origin, a mosque destination and a title packed into one "args"
 * bundle, then checks that the map has a marker on each point in that order, a single polyline
 * between them, and the title in the action bar.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.torlavan.diyanet.namazvakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawRouteActivityTest {

    @Test
    public void marksBothPointsAndJoinsThem() {
        LatLng origin = new LatLng(41.0, 29.0);
        LatLng mosque = new LatLng(41.01, 29.02);
        Bundle args = new Bundle();
        args.putParcelable("origin", origin);
        args.putParcelable("destination", mosque);
        args.putString("title", "Yeni Cami");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawRouteActivity.class).putExtra("args", args);

        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs any work posted to the main thread, so the map and action bar are in
        // their final state when they are read.
        DrawRouteActivity activity = Robolectric.buildActivity(DrawRouteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GoogleMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // Marker order is part of the contract: index 0 must be the origin and index 1 the
        // destination.
        assertEquals(origin, map.getMarkers().get(0).getPosition());
        assertEquals(mosque, map.getMarkers().get(1).getPosition());
        assertEquals(1, map.getPolylines().size());
        assertEquals("Yeni Cami", activity.getSupportActionBar().getTitle());
    }
}
