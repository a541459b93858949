/*
 * Connects the fragment's four view fields to views in its inflated layout, and clears them again.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class ReligiousDaysDeepFragment$$ViewBinder<T extends ReligiousDaysDeepFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails at bind time. castView then casts the found
   * view to the field's type, and the quoted field name appears in any error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.calendarView, "field 'calendarView'");
    target.calendarView = finder.castView(view, R.id.calendarView, "field 'calendarView'");
    view = finder.findRequiredView(source, R.id.nestedScrollView, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.nestedScrollView, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.calendarLayout, "field 'calendarLayout'");
    target.calendarLayout = finder.castView(view, R.id.calendarLayout, "field 'calendarLayout'");
  }

  /**
   * Nulls every bound field so the fragment keeps no view references after its view is gone. The
   * fragment reaches this through ButterKnife.unbind in onDestroyView.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.calendarView = null;
    target.nestedScrollView = null;
    target.calendarLayout = null;
  }
}
