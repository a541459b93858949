/*
 * Callback with no arguments, fired when a shortcut edit click happens.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

public interface ShortcutEditClickListener {
  void onShortcutEditClicked();
}
