package com.torlavan.diyanet.namazvakit.model;

/**
 * One card of a location page in the card editor: the card's tag and its title.
 */
public class ScreenEditModel {

  private int id;
  private String title;

  public ScreenEditModel(int id, String title) {
    this.id = id;
    this.title = title;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }
}
