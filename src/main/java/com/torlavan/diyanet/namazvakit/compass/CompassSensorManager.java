package com.torlavan.diyanet.namazvakit.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer and magnetometer readings into the two values the orientation sensor gives:
 * azimuth in degrees from magnetic north (0..360) and pitch in degrees (about -90 with the phone
 * upright, 0 lying flat). Listens between onResume and onPause; readings arrive on the main thread.
 */
public class CompassSensorManager {

    private final SensorManager sensorManager;
    private final SensorChangedListener listener;
    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public CompassSensorManager(Context context, SensorChangedListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void onResume() {
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() {
        sensorManager.unregisterListener(sensorListener);
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
            // Both readings are needed, and free fall or a field along gravity gives no matrix.
            if (gravity == null || geomagnetic == null
                    || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                return;
            }
            SensorManager.getOrientation(rotation, orientation);
            float azimuth = (float) Math.toDegrees(orientation[0]);
            listener.onSensorChanged((azimuth + 360) % 360, (float) Math.toDegrees(orientation[1]));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
