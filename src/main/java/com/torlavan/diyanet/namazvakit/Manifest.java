/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.torlavan.diyanet.namazvakit;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.torlavan.diyanet.namazvakit.permission.MAPS_RECEIVE";
  }
}
