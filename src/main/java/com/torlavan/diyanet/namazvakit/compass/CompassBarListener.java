package com.torlavan.diyanet.namazvakit.compass;

public class CompassBarListener {

    public CompassBarListener() {
    }

    /**
     * Returns the qibla angle minus the compass angle, truncated toward zero; for example 120.7
     * and 30.2 give 90. The result is not wrapped into 0..359.
     */
    public int calculate(float compassRotate, float qibleRotate) {
        return (int) (qibleRotate - compassRotate);
    }

    /**
     * Both range ends are inclusive.
     */
    private boolean intervallContains(int rangeStart, int rangeEnd, int egdeCheck) {
        return egdeCheck >= rangeStart && egdeCheck <= rangeEnd;
    }
}
