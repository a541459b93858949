package com.torlavan.diyanet.namazvakit.model;

import java.io.Serializable;

/**
 * A county or town of a city. Serializable because county lists are written to "city".bin; the
 * code carries the city's plate code on the first entry of a Turkish city's list.
 */
public class County implements Serializable {

  private String Name;
  private String NameEN;
  private int ID;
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

  public void setCode(int code) {
    Code = code;
  }
}
