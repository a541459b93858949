/*
 * Connects the three view fields of EditLocationFragment to the inflated layout: bind looks up
 * each id as a required view and casts it into the matching field, and unbind clears those fields.
 */
package com.torlavan.diyanet.namazvakit.editlocation;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.dragsort.DragSortListView;

public class EditLocationFragment$$ViewBinder<T extends EditLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gpsSwitch, "field 'gpsSwitch'");
    target.gpsSwitch = finder.castView(view, R.id.gpsSwitch, "field 'gpsSwitch'");
    view = finder.findRequiredView(source, R.id.locationedit_listview_location, "field 'listView'");
    target.listView = finder.castView(view, R.id.locationedit_listview_location, "field 'listView'");
    view = finder.findRequiredView(source, R.id.gpsText, "field 'gpsText'");
    target.gpsText = finder.castView(view, R.id.gpsText, "field 'gpsText'");
  }

  /**
   * Sets each bound field back to null, so code that reads them after unbind sees null rather than
   * the old views.
   */
  @Override public void unbind(T target) {
    target.gpsSwitch = null;
    target.listView = null;
    target.gpsText = null;
  }
}
