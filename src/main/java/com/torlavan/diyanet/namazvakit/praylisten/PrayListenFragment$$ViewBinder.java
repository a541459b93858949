/*
 * Binds the list screen's recycler view into the fragment's field from the inflated view, and
 * unbind clears that field again.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class PrayListenFragment$$ViewBinder<T extends com.torlavan.diyanet.namazvakit.praylisten.PrayListenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  /**
   * Only the field is cleared; the view itself is untouched.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
