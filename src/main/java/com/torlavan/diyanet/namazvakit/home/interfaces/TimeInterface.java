/*
 * Callbacks for a day change and for each of seven named target times.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

public interface TimeInterface {
  void onDayChanged();

  void onTargetFasting();

  void onTargetSun();

  void onTargetMidday();

  void onTargetMidafternoon();

  void onTargetNight();

  void onTargetIsha();

  void onTargetNextFasting();
}
