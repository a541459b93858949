/*
 * Callback carrying the list position of an item to add back.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

public interface AddClickListener {
  void onAddClick(int position);
}
