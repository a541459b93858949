/*
 * Feeds one accelerometer reading and one magnetometer reading through Robolectric's shadow sensor
 * manager into a CompassSensorManager, then checks the azimuth and pitch it reports. The callback
 * writes into the reported array, which the asserts read once both events are sent.
 */
package com.torlavan.diyanet.namazvakit.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorManagerTest {

    private final float[] reported = new float[2];

    @Test
    public void phoneRaisedSixtyDegreesFacingWest() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // onResume() runs before the events are sent, since the shadow manager delivers them only
        // to listeners registered by then.
        new CompassSensorManager(context, (azimuth, pitch) -> {
            reported[0] = azimuth;
            reported[1] = pitch;
        }).onResume();

        // Top edge raised 60 degrees, the x axis pointing north: gravity along (0, sin 60, cos 60);
        // the field is 20 uT north plus 40 uT downwards.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 8.496f, 4.905f}).build());
        // Field in device axes: north 20 along x, plus 40 down, which is opposite to gravity:
        // 40·(0, −sin 60, −cos 60) = (0, −34.641, −20), giving (20, −34.641, −20).
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{20f, -34.641f, -20f}).build());

        // With x pointing north, the top edge faces west, so azimuth is 270; raising the top edge
        // gives pitch −60.
        assertEquals(270f, reported[0], 0.5f);
        assertEquals(-60f, reported[1], 0.5f);
    }
}
