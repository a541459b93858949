/*
 * Callback that hands an azimuth and a pitch reading to its implementer.
 */
package com.torlavan.diyanet.namazvakit.compass;

public interface SensorChangedListener
{
    public void onSensorChanged(float azimuth, float pitch);
}
