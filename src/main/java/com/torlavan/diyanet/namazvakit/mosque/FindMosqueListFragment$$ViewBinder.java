/*
 * Binds the list screen's recycler view by id into the fragment's field, failing with the quoted
 * field name if it is missing, and nulls the field on unbind.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;

public class FindMosqueListFragment$$ViewBinder<T extends FindMosqueListFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (CustomRecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
