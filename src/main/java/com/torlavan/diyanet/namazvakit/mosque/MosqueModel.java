/*
 * Holds one mosque from the service plus the label position and touch box that ArSurfaceView
 * computes while drawing; Serializable so it fits in fragment arguments.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import java.io.Serializable;

public class MosqueModel implements Serializable {
    public double lat, lng;
    public double distance;
    public String address;
    public String name;
    public int id;
    public double x, y, touchLeft, touchRight, touchTop, touchBottom;

    @Override
    public String toString() {
        return name;
    }
}
