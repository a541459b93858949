/*
 * Binds MeccaMapActivity's mapView to the R.id.map view in bind and clears it in unbind;
 * findRequiredView fails with the quoted field name when the layout lacks that id.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.torlavan.diyanet.namazvakit.R;

public class MeccaMapActivity$$ViewBinder<T extends MeccaMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
  }

  @Override
  public void unbind(T target) {
    target.mapView = null;
  }
}
