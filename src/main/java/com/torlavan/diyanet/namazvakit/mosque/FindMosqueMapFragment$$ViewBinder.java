/*
 * Finds the view with id map in the source, casts it and assigns it to the target fragment's
 * mapView field on bind, and sets that field back to null on unbind so the fragment keeps no stale
 * view.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.torlavan.diyanet.namazvakit.R;

public class FindMosqueMapFragment$$ViewBinder<T extends FindMosqueMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
  }

  @Override public void unbind(T target) {
    target.mapView = null;
  }
}
