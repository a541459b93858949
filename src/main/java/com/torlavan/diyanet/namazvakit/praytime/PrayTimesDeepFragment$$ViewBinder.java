/*
 * Binds the fragment's recyclerView field to the view with id recyclerView when ButterKnife.bind
 * runs, and clears it on unbind; findRequiredView fails at bind time if the layout lacks that id.
 */
package com.torlavan.diyanet.namazvakit.praytime;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;

public class PrayTimesDeepFragment$$ViewBinder<T extends PrayTimesDeepFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.<CustomRecyclerView>castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
