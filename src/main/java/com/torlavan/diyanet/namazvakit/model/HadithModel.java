/*
 * Plain holder of an id and two public strings, hadis and kaynak.
 */
package com.torlavan.diyanet.namazvakit.model;

public class HadithModel {


  public int id;
  public String hadis;
  public String kaynak;

  public HadithModel(int id, String hadis, String kaynak) {

    this.id = id;
    this.hadis = hadis;
    this.kaynak = kaynak;
  }
}
