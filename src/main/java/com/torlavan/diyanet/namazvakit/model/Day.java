/*
 * Serializable record of one day, with every value stored as a String: six times named Fasting,
 * Sun, Midday, Midafternoon, Night and Isha, plus Sunrise, Sunset, TimeOfMecca, HegiraDate and
 * ChristianEraDate in short and long forms, and MoonShapeURL. The fourteen-argument constructor
 * passes each value through its setter, and the empty constructor leaves every field null.
 * getTimes collects the six named times into a list in a fixed order.
 */
package com.torlavan.diyanet.namazvakit.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Day implements Serializable {

  private String Fasting;
  private String Sun;
  private String Sunrise;
  private String Sunset;
  private String Midday;
  private String Midafternoon;
  private String Night;
  private String Isha;
  private String HegiraDateLong;
  private String HegiraDateShort;
  private String TimeOfMecca;
  private String ChristianEraDateShort;
  private String ChristianEraDateLong;
  private String MoonShapeURL;

  /**
   * Argument order differs from the field order: the two ChristianEraDate values come before
   * sunrise and sunset, and the Hegira dates come last, short before long. Every parameter is a
   * String, so a swapped pair compiles silently and stores the wrong value.
   */
  public Day(String fasting, String sun, String midday, String midafternoon, String night,
      String isha, String christianEraDateShort, String christianEraDateLong, String sunrise,
      String sunset, String moonShapeURL, String timeOfMecca, String hegiraDateShort,
      String hegiraDateLong) {

    setFasting(fasting);
    setSun(sun);
    setMidday(midday);
    setMidafternoon(midafternoon);
    setNight(night);
    setIsha(isha);
    setChristianEraDateShort(christianEraDateShort);
    setChristianEraDateLong(christianEraDateLong);
    setSunrise(sunrise);
    setSunset(sunset);
    setMoonShapeURL(moonShapeURL);
    setTimeOfMecca(timeOfMecca);
    setHegiraDateShort(hegiraDateShort);
    setHegiraDateLong(hegiraDateLong);
  }

  public Day() {
  }

  public String getNight() {
    return Night;
  }

  public void setNight(String night) {
    Night = night;
  }

  public String getMoonShapeURL() {
    return MoonShapeURL;
  }

  public void setMoonShapeURL(String moonShapeURL) {
    MoonShapeURL = moonShapeURL;
  }

  public String getSun() {
    return Sun;
  }

  public void setSun(String sun) {
    Sun = sun;
  }

  public String getSunset() {
    return Sunset;
  }

  public void setSunset(String sunset) {
    Sunset = sunset;
  }

  public String getSunrise() {
    return Sunrise;
  }

  public void setSunrise(String sunrise) {
    Sunrise = sunrise;
  }

  public String getHegiraDateShort() {
    return HegiraDateShort;
  }

  public void setHegiraDateShort(String hegiraDateShort) {
    HegiraDateShort = hegiraDateShort;
  }

  public String getHegiraDateLong() {
    return HegiraDateLong;
  }

  public void setHegiraDateLong(String hegiraDateLong) {
    HegiraDateLong = hegiraDateLong;
  }

  public String getMidafternoon() {
    return Midafternoon;
  }

  public void setMidafternoon(String midafternoon) {
    Midafternoon = midafternoon;
  }

  public String getFasting() {
    return Fasting;
  }

  public void setFasting(String fasting) {
    Fasting = fasting;
  }

  public String getTimeOfMecca() {
    return TimeOfMecca;
  }

  public void setTimeOfMecca(String timeOfMecca) {
    TimeOfMecca = timeOfMecca;
  }

  public String getChristianEraDateShort() {
    return ChristianEraDateShort;
  }

  public void setChristianEraDateShort(String christianEraDateShort) {
    ChristianEraDateShort = christianEraDateShort;
  }

  public String getChristianEraDateLong() {
    return ChristianEraDateLong;
  }

  public void setChristianEraDateLong(String christianEraDateLong) {
    ChristianEraDateLong = christianEraDateLong;
  }

  public String getMidday() {
    return Midday;
  }

  public void setMidday(String midday) {
    Midday = midday;
  }

  public String getIsha() {
    return Isha;
  }

  public void setIsha(String isha) {
    Isha = isha;
  }

  /**
   * Tum ezan vakitlerini donuyor.
   */
  public ArrayList<String> getTimes() {

    // A new list is built on each call, so a caller may change it without touching this Day. The
    // order is fixed: 0 Fasting, 1 Sun, 2 Midday, 3 Midafternoon, 4 Night, 5 Isha. Sunrise and
    // Sunset are left out, and null fields are added as nulls, so the size is always six.
    ArrayList<String> tempTimesList = new ArrayList<>();

    tempTimesList.add(getFasting());
    tempTimesList.add(getSun());
    tempTimesList.add(getMidday());
    tempTimesList.add(getMidafternoon());
    tempTimesList.add(getNight());
    tempTimesList.add(getIsha());

    // Only shrinks the backing array to six slots; the contents stay the same.
    tempTimesList.trimToSize();
    return tempTimesList;
  }
}
