package com.torlavan.diyanet.namazvakit.model;

/**
 * Public fields with no setters; title holds the verse text and source its reference.
 */
public class VerseModel {

  public int id;
  public String title;
  public String source;

  public VerseModel(int id, String title, String source) {

    this.id = id;
    this.title = title;
    this.source = source;
  }
}
