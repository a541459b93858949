package com.torlavan.diyanet.namazvakit.model;

/**
 * A country as the prayer-time service lists it, with its Turkish and English names.
 */
public class Country {

  private String Name;
  private String NameEN;
  private int ID;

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
}
