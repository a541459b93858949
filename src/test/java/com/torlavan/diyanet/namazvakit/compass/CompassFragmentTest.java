/*
 * Drives the compass screen of MainActivity through Robolectric's shadow sensor and location
 * managers. The tests expect the registered sensors to pick the screen: an orientation sensor
 * gives CompassFragment, accelerometer plus magnetometer give CompassFragmentV2, and no sensor
 * gives a not-available alert. Each test registers sensors before openCompass() builds a new
 * MainActivity. It then feeds a GPS location at Fatih and sensor events, and checks the Kaaba
 * marker rotation, the degree label and the panorama. Location permission is granted in the
 * instance initializer, so a test that needs it denied revokes it itself.
 */
package com.torlavan.diyanet.namazvakit.compass;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {

    private final StubServer server = StubServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sensors added to this shadow are the ones the compass screen finds, and
     * sendSensorEventToListeners hands each event to every listener registered with it.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity activity;

    {
        // JUnit makes a new instance for each test, so every test starts with fine location
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void orientationSensorTurnsTheKaabaMarkerAndTheDial() {
        // Registered before openCompass() so the activity built there sees the sensor.
        Sensor orientation = sensor(Sensor.TYPE_ORIENTATION);
        View compass = openCompass();
        assertEquals(CompassFragment.class, current().getClass());
        fixAtFatih();
        // Orientation values are azimuth then pitch. With the Kaaba at about 151.5° from Fatih and
        // heading 100, the label reads 151.5 − 100 = 51.5, shown as 51°.
        sensors.sendSensorEventToListeners(event(orientation, 100f, -60f)); // heading 100, phone held up

        assertKaabaAt151Degrees(compass, "51°");
        sensors.sendSensorEventToListeners(event(orientation, 0f, -60f)); // facing north
        // Heading 0 is the case checked for the panorama crop staying within the image width.
        assertPanoramaCropInsideTheImage(compass);
        shadowOf(activity).clickMenuItem(R.id.item_info);
        // The info menu item opens a dialog that holds the gifView.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gifView));
    }

    @Test
    public void accelerometerAndMagnetometerTurnTheKaabaMarkerAndTheDial() {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        View compass = openCompass();
        // Only accelerometer and magnetometer are registered, so the V2 fragment is expected.
        assertEquals(CompassFragmentV2.class, current().getClass());
        fixAtFatih();
        // Top edge raised 60 degrees, facing west (see CompassSensorManagerTest)
        sensors.sendSensorEventToListeners(event(accelerometer, 0f, 8.496f, 4.905f));
        // The magnetometer reading is sent after the accelerometer reading.
        // CompassSensorManagerTest shows this pair gives azimuth 270 and pitch -60, so the label
        // reads 151.5 − 270 = −118.5, shown as -118°.
        sensors.sendSensorEventToListeners(event(magnetometer, 20f, -34.641f, -20f));

        assertKaabaAt151Degrees(compass, "-118°");
    }

    @Test
    public void waitsForAFixAndStartsOnceLocationIsAllowed() {
        sensor(Sensor.TYPE_ORIENTATION);
        // With GPS off, the wifiView message is visible as soon as the screen opens, before any
        // location arrives.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(View.VISIBLE, openCompass().findViewById(R.id.wifiView).getVisibility());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The second activity starts without permission: after 15 s the loading layout still shows
        // and the latest dialog is not showing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View compass = openCompass();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, compass.findViewById(R.id.loadingLayout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Feeds a grant back through the activity's result callback, with the request code from
        // PermissionUtil; a location sent afterwards reaches the compass.
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_FINE_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fixAtFatih();
        assertEquals(151.5f, compass.findViewById(R.id.kabeRotate).getRotation(), 0.5f); // Fatih to the Kaaba
    }

    @Test
    public void gpsOffMessageStaysPastTheWaitForAFix() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        sensor(Sensor.TYPE_ACCELEROMETER);
        sensor(Sensor.TYPE_MAGNETIC_FIELD);
        View v2 = openCompass();
        // The orientation sensor is added only after the first open, so v2 uses accelerometer and
        // magnetometer while v1 also has orientation.
        sensor(Sensor.TYPE_ORIENTATION);
        View v1 = openCompass();
        // The 15 s wait runs past the time the screens wait for a location, yet both GPS-off
        // messages must stay visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, v2.findViewById(R.id.wifiView).getVisibility());
        assertEquals(View.VISIBLE, v1.findViewById(R.id.wifiView).getVisibility());
    }

    @Test
    public void withoutSensorsTheCompassIsNotAvailable() {
        // No sensor is registered at all. The loop keeps the last AlertDialog among every shown
        // dialog and skips dialogs of other kinds.
        openCompass();
        Dialog alert = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof AlertDialog) alert = shown;
        assertEquals(app.getString(R.string.compass_not_available), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The marker rotation is the bearing from Fatih to the Kaaba within ±0.5 and does not change
     * with heading. Only the label depends on heading, and the panorama must be visible.
     */
    private void assertKaabaAt151Degrees(View compass, String degree) {
        assertEquals(151.5f, compass.findViewById(R.id.kabeRotate).getRotation(), 0.5f);
        assertEquals(degree, ((TextView) compass.findViewById(R.id.compass_textview_degree)).getText().toString());
        assertEquals(View.VISIBLE, compass.findViewById(R.id.rotateImg).getVisibility());
    }

    private static void assertPanoramaCropInsideTheImage(View compass) {
        KenBurnsView panorama = (KenBurnsView) compass.findViewById(R.id.rotateImg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out once shown
        // A one-element array lets the anonymous listener store the destination rectangle it
        // receives.
        final RectF[] crop = new RectF[1];
        panorama.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override public void onTransitionStart(Transition transition) { crop[0] = transition.getDestinyRect(); }
            @Override public void onTransitionEnd(Transition transition) { }
        });
        // Setting a 2000×400 bitmap starts a new transition. The assertion right after relies on
        // onTransitionStart having run during this call, and the crop must lie within x 0 to 2000.
        panorama.setImageBitmap(Bitmap.createBitmap(2000, 400, Bitmap.Config.ARGB_8888));
        assertTrue(crop[0].toString(), crop[0].left >= 0 && crop[0].right <= 2000);
    }

    /**
     * Makes a shadow sensor of the given type and registers it. It counts only for activities
     * built after this call.
     */
    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private static android.hardware.SensorEvent event(Sensor sensor, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build();
    }

    /**
     * Delivers a GPS location at Fatih through the shadow location manager. Idling the main looper
     * then lets work posted from the listeners run before the asserts.
     */
    private void fixAtFatih() {
        Location fatih = new Location(LocationManager.GPS_PROVIDER);
        fatih.setLatitude(41.0186);
        fatih.setLongitude(28.9497);
        shadowOf(locations).simulateLocation(fatih);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently in frame_content of the latest activity.
     */
    private android.app.Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.frame_content);
    }

    private View openCompass() {
        // Only the first open in a test saves county 9541, so opening twice does not save the same
        // location again.
        if (activity == null) SavedScreens.save(app, 9541, "FATİH", 0, 30);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_compass, 0);
        // One second of idling lets the navigation action swap in the compass fragment and run its
        // pending work before current() reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return current().getView();
    }
}
