/*
 * Callback that receives an android.app.Fragment when a shortcut is clicked.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

import android.app.Fragment;

public interface ShortCutClickListener {
  void onShortcutClicked(Fragment fragment);
}
