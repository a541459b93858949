/*
 * Runs the mosque finder screen inside MainActivity against the shared stub server, faking the GPS
 * fix, permissions, connectivity and compass through Robolectric shadows. Each test goes through
 * open(), which grants location permission, saves a city, starts MainActivity, picks the finder
 * from the drawer and returns the fragment's root view. fix() feeds in locations and idles the
 * main looper so listeners run at once. The tests cover the list tab, the map tab, the message
 * area, reloading after a move, fragment cleanup on leaving the screen, and the AR view with its
 * touch-to-route behaviour. assertRoute checks every route launch by its DrawRouteActivity
 * component and the title and destination in its "args" bundle.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.mosque.ar.ArSurfaceView;
import com.torlavan.diyanet.namazvakit.mosque.ar.MosqueArActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h800dp screen gives the RecyclerView room to lay out all six rows, since getChildCount
 * only counts rows that were actually laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FindMosqueFragmentTest {

    /**
     * Every test talks to this one shared server. A test that stops it must start it again, as the
     * offline case does in a finally block, or later tests lose their answers.
     */
    private final StubServer server = StubServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Compass events are injected, and listener removal is checked, through this manager's shadow.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Set by open() so tests and helpers can reach the launched MainActivity, its menus and the
     * intents it started.
     */
    private MainActivity activity;

    @Test
    public void listsNearbyMosquesNearestFirstWithDistanceBuckets() {
        RecyclerView list = (RecyclerView) open(41.0186, 28.955).findViewById(R.id.recyclerView);

        String[] names = {"Fatih Camii", "Süleymaniye Camii", "Rüstem Paşa Camii", "Yeni Cami", "Sultanahmet Camii", "Şemsi Paşa Camii"};
        // Distances are shown in kilometres with two decimals, and each one picks its bucket. 0.46
        // and 0.79 use mosque_0_1, 1.15 and 1.33 use mosque_1_2, 2.35 uses mosque_2_3, and 4.81
        // uses mosque_3uzeri.
        String[] km = {"0.46", "0.79", "1.15", "1.33", "2.35", "4.81"};
        int[] buckets = {R.drawable.mosque_0_1, R.drawable.mosque_0_1, R.drawable.mosque_1_2, R.drawable.mosque_1_2, R.drawable.mosque_2_3, R.drawable.mosque_3uzeri};
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], text(row, R.id.name));
            assertEquals(km[i], text(row, R.id.distance));
            // getCreatedFromResId reports which drawable resource the background was inflated
            // from, so the bucket is checked by resource rather than by pixels.
            assertEquals(buckets[i], shadowOf(row.findViewById(R.id.elipsImg).getBackground()).getCreatedFromResId());
        }
        assertEquals("Ali Kuşçu Mah., Fatih/İstanbul", text(list.getChildAt(0), R.id.address));
        // Tapping the second row must start the route screen for that row's mosque, with its
        // coordinates as the destination.
        list.getChildAt(1).performClick();
        assertRoute(shadowOf(activity).getNextStartedActivity(), "Süleymaniye Camii", new LatLng(41.0162, 28.9639));
    }

    @Test
    public void mapMarksDeviceAndMosquesSwitchesTypeAndOpensRoute() {
        View screen = open(41.0186, 28.9497);
        GoogleMap map = ((MapView) screen.findViewById(R.id.map)).getMap();

        // Marker 0 sits on the device fix and marker 1 on the nearest mosque, so six markers means
        // the device plus five others.
        assertEquals(new LatLng(41.0186, 28.9497), map.getMarkers().get(0).getPosition());
        Marker fatihCamii = map.getMarkers().get(1);
        assertEquals("Fatih Camii", fatihCamii.getTitle());
        assertEquals(6, map.getMarkers().size());
        // The camera bounds' southwest corner keeps the device's longitude and lies 0.0132 degrees
        // of latitude south of it (41.0186 minus 41.0054).
        assertEquals(new LatLng(41.0054, 28.9497), map.getCameraUpdate().bounds.southwest);

        // Choosing satellite from the options menu must change the type of the same GoogleMap
        // instance the markers live on.
        shadowOf(activity).clickMenuItem(R.id.item_map_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Calling the info-window listener directly stands for a tap on the marker's bubble. It
        // must open the route to the mosque 0.0009 degrees north of the fix.
        map.getOnInfoWindowClickListener().onInfoWindowClick(fatihCamii);
        assertRoute(shadowOf(activity).getNextStartedActivity(), "Fatih Camii", new LatLng(41.0195, 28.9497));
    }

    @Test
    public void emptyOfflineAndFailedSearchesShowTheirMessage() {
        // A fix far from every mosque the other tests use must show the not-found text in the
        // message area.
        assertEquals(app.getString(R.string.not_found_mosque), text(open(0.5, 0.5), R.id.wifiMsg));

        // With the server down the search fails, and the generic processing-error text must appear
        // with the message view visible. The finally block restarts the server even if open()
        // throws.
        server.stop();
        View screen;
        try {
            screen = open(41.0186, 28.9497);
        } finally {
            server.start();
        }
        assertEquals(app.getString(R.string.toast_error_when_process), text(screen, R.id.wifiMsg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifiView).getVisibility());

        // A null active network counts as offline, which must show the open-connection prompt
        // rather than the server error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.open_conn), text(open(41.0186, 28.9497), R.id.wifiMsg));
    }

    @Test
    public void gpsOffWithoutAFixAsksToTurnLocationOn() {
        // GPS is disabled and no fix is simulated, so open() without coordinates follows the
        // no-location path.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        View screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifiView).getVisibility());
        assertEquals(app.getString(R.string.location_settings_closed), text(screen, R.id.wifiMsg));
    }

    @Test
    public void movingFarReloadsBothTabs() {
        View screen = open(41.0186, 28.9497);
        // Five minutes of looper time pass before the second fix, so delayed and periodic work
        // posted after the first load gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The new fix lies over five kilometres east of the first one. After it, the list's first
        // row and the map's first mosque marker must both change to the same new nearest mosque.
        fix(41.0260, 29.0130);

        assertEquals("Şemsi Paşa Camii", text(((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0), R.id.name));
        assertEquals("Şemsi Paşa Camii", ((MapView) screen.findViewById(R.id.map)).getMap().getMarkers().get(1).getTitle());
    }

    @Test
    public void offlineAtFirstLoadsOnceOnlineWithoutMoving() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network info is kept so it can be put back once the screen has opened
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View screen = open(41.0186, 28.9497);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // This fix repeats the first position, so only the restored connection can explain the
        // list now filling, with Fatih Camii first.
        fix(41.0186, 28.9497);
        assertEquals("Fatih Camii", text(((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0), R.id.name));
    }

    @Test
    public void leavingTheScreenTakesItsPagesAlong() {
        open(41.0186, 28.9497);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_namaz, 0);
        // One second of looper time lets the drawer's fragment transaction for the prayer-times
        // screen commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither tab fragment may remain in the activity's fragment manager once another drawer
        // item replaces the finder. Any leftover is named in the failure message.
        for (android.app.Fragment left : activity.getFragmentManager().getFragments())
            assertFalse(left.toString(), left instanceof FindMosqueListFragment || left instanceof FindMosqueMapFragment);
    }

    @Test
    public void arViewShowsMosquesWithinAKilometreAroundTheHeading() throws InterruptedException {
        open(41.0186, 28.9497);
        // The AR item first asks for camera permission. The test drops that started intent, grants
        // the permission, and reports the grant to the activity by hand, after which the activity
        // starts the AR screen.
        shadowOf(activity).clickMenuItem(R.id.item_ar);
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The fake orientation sensor is registered before the AR screen is built, so its compass
        // listener has a sensor to attach to.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        Intent arIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<MosqueArActivity> arScreen = Robolectric.buildActivity(MosqueArActivity.class, arIntent).setup();
        MosqueArActivity ar = arScreen.get();
        ArSurfaceView view = (ArSurfaceView) ar.findViewById(R.id.arSurfaceView);
        // Polls at most 100 times, sleeping 100 ms of real time each round and idling the main
        // looper so work posted from other threads gets to run.
        for (int i = 0; view.pois.isEmpty() && i < 100; i++) { // handed over after 3 s
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, view.pois.size()); // Fatih Camii, 100 m north; Süleymaniye is 1.2 km away
        MosqueModel label = view.pois.get(0);

        // At azimuth 0 the view faces north, so the label of the mosque due north must lie wholly
        // inside the view's bounds.
        heading(view, compass, 0f);
        assertTrue(label.touchLeft >= 0 && label.touchRight <= view.getWidth());
        assertTrue(label.touchTop >= 0 && label.touchBottom <= view.getHeight());
        // A touch-down at the label's x and y must start the route to that mosque from the AR
        // activity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) label.x, (float) label.y, 0));
        assertRoute(shadowOf(ar).getNextStartedActivity(), "Fatih Camii", new LatLng(41.0195, 28.9497));

        // At 180 degrees the mosque is behind the viewer, and its label's left touch edge must
        // move past the view's right edge.
        heading(view, compass, 180f);
        assertTrue(label.touchLeft > view.getWidth());
        view.setPois(new ArrayList<MosqueModel>()); // fewer points than drawn before
        // Drawing again after the list has shrunk must still succeed.
        heading(view, compass, 0f);
        arScreen.pause(); // the compass stops with the screen
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // opened again, it shows none of the earlier screen's labels before its own arrive
        ArSurfaceView again = (ArSurfaceView) Robolectric.buildActivity(MosqueArActivity.class, arIntent).setup().get().findViewById(R.id.arSurfaceView);
        assertTrue(again.pois.isEmpty());
    }

    /**
     * Sends one orientation event with the given azimuth and zero for the other two values, then
     * draws the view onto a bitmap of its own size so the label positions and touch bounds used by
     * the assertions are computed.
     */
    private void heading(ArSurfaceView view, Sensor compass, float azimuth) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[]{azimuth, 0f, 0f}).build());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void assertRoute(Intent route, String title, LatLng mosque) {
        assertEquals(DrawRouteActivity.class.getName(), route.getComponent().getClassName());
        Bundle args = route.getBundleExtra("args");
        assertEquals(title, args.getString("title"));
        assertEquals(mosque, args.getParcelable("destination"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds a GPS-provider location, hands it to the location manager's shadow for its listeners,
     * and idles the looper so they handle it before the caller continues.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen from the drawer with location permission and a fix at the given place. */
    private View open(double lat, double lng) {
        fix(lat, lng);
        return open();
    }

    private View open() {
        // AsyncTasks run on the calling thread, so a search started while the screen opens
        // finishes within the looper idling below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same city record is stored in every test before MainActivity is built, so it is
        // already there when the activity starts.
        SavedScreens.save(app, 9541, "FATİH", 0, 30);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_find_mosque, 0);
        // One second of looper time lets the drawer's fragment transaction commit and any work it
        // posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment in frame_content is the finder. Its root view holds the list, the map and
        // the message views that the tests look up by id.
        return activity.getFragmentManager().findFragmentById(R.id.frame_content).getView();
    }
}
