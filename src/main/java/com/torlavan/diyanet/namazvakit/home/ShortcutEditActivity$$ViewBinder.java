/*
 * Finds the layout's recyclerView view when a ShortcutEditActivity is bound and stores it in the
 * activity's recyclerView field. Unbinding sets that field back to null, so the activity stops
 * holding the view.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class ShortcutEditActivity$$ViewBinder<T extends ShortcutEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
