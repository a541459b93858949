/*
 * Callback carrying the list position of an item to remove.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

public interface DeleteClickListener {
  void onDeleteClick(int position);
}
