package com.torlavan.diyanet.namazvakit.model;

import android.app.Fragment;

/**
 * A home-screen shortcut. It opens either an in-app fragment or, when that is null, the app with
 * the given package name.
 */
public class ShortCut {

  private int id;
  private String title;
  private int imageResId;
  private Fragment targetFragment;
  private String packageName;

  public ShortCut(int id, String title, int imageResId, Fragment targetFragment, String packageName) {
    this.id = id;
    this.title = title;
    this.imageResId = imageResId;
    this.targetFragment = targetFragment;
    this.packageName = packageName;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public int getImageResId() {
    return imageResId;
  }

  public Fragment getTargetFragment() {
    return targetFragment;
  }

  public String getPackageName() {
    return packageName;
  }
}
