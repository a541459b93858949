/*
 * Callback with no arguments, fired when an edit click happens.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

public interface EditClickListener {
  void onEditClick();
}
