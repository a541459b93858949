/*
 * Computes the angle between the compass heading and the qibla direction.
 */
package com.torlavan.diyanet.namazvakit.compass;

public class CompassBarListener {

    public CompassBarListener() {
    }

    /**
     * Truncates toward zero with no wrapping: qibla 10.9 and compass 350 give -339.
     */
    public int calculate(float compassRotate, float qiblaRotate) {
        return (int) (qiblaRotate - compassRotate);
    }

    private boolean intervalContains(int rangeStart, int rangeEnd, int value) {
        return value >= rangeStart && value <= rangeEnd;
    }
}
