/*
 * Serializable data holder for one county: its id, name, city and country names, an integer
 * distance and two integer compass degrees. Each field has a plain getter and setter. The
 * seven-argument constructor routes every value through the setters, while the empty constructor
 * leaves the strings null and the numbers zero.
 */
package com.torlavan.diyanet.namazvakit.model;

import java.io.Serializable;

/**
 * Must stay Serializable because Screen, which is Serializable, holds a CountyInfo field.
 */
public class CountyInfo implements Serializable {

  private String CityName;
  private String CountryName;
  private int CountyId;
  private int Distance;
  private String CountyName;
  private int GeoCompassDegree;
  private int CompassDegree;

  public CountyInfo() {
  }

  /**
   * Argument order differs from the field order: id, geo degree, county name, distance, degree,
   * city, country. Because several arguments share a type, a swapped pair still compiles.
   */
  public CountyInfo(int countyId, int geoCompassDegree, String countyName,
      int distance, int compassDegree, String cityName, String countryName) {

    setCountyId(countyId);
    setGeoCompassDegree(geoCompassDegree);
    setCountyName(countyName);
    setDistance(distance);
    setCompassDegree(compassDegree);
    setCityName(cityName);
    setCountryName(countryName);
  }

  public int getGeoCompassDegree() {
    return GeoCompassDegree;
  }

  public void setGeoCompassDegree(int geoCompassDegree) {
    GeoCompassDegree = geoCompassDegree;
  }

  public int getCompassDegree() {
    return CompassDegree;
  }

  public void setCompassDegree(int compassDegree) {
    CompassDegree = compassDegree;
  }

  public String getCountyName() {
    return CountyName;
  }

  public void setCountyName(String name) {
    CountyName = name;
  }

  public int getDistance() {
    return Distance;
  }

  public void setDistance(int distance) {
    Distance = distance;
  }

  public String getCityName() {
    return CityName;
  }

  public void setCityName(String cityName) {
    CityName = cityName;
  }

  public String getCountryName() {
    return CountryName;
  }

  public void setCountryName(String countryName) {
    CountryName = countryName;
  }

  public int getCountyId() {
    return CountyId;
  }

  public void setCountyId(int countyId) {
    CountyId = countyId;
  }
}
