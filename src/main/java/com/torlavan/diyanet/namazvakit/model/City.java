package com.torlavan.diyanet.namazvakit.model;

import java.io.Serializable;

/**
 * A city or state of a country. Serializable because city lists are written to cities.bin; the
 * plate code stays 0 for cities without one.
 */
public class City implements Serializable {

  private String Name;
  private String NameEN;
  private int ID;
  private int CountrID;
  private int Code;

  public String getName() {
    return Name;
  }

  public void setName(String name) {
    Name = name;
  }

  public String getNameEN() {
    return NameEN;
  }

  public void setNameEN(String nameEN) {
    NameEN = nameEN;
  }

  public int getID() {
    return ID;
  }

  public void setID(int id) {
    ID = id;
  }

  public int getCountrID() {
    return CountrID;
  }

  public void setCountrID(int countrID) {
    CountrID = countrID;
  }

  public int getCode() {
    return Code;
  }

  public void setCode(int code) {
    Code = code;
  }
}
