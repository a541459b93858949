/*
 * Wires the arSurfaceView field of a MosqueArActivity to the view with id arSurfaceView when
 * bound, and sets it back to null on unbind.
 */
package com.torlavan.diyanet.namazvakit.mosque.ar;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class MosqueArActivity$$ViewBinder<T extends MosqueArActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: if the layout lacks this id, bind fails and the quoted field name appears
    // in the error.
    view = finder.findRequiredView(source, R.id.arSurfaceView, "field 'arSurfaceView'");
    target.arSurfaceView = finder.castView(view, R.id.arSurfaceView, "field 'arSurfaceView'");
  }

  @Override public void unbind(T target) {
    target.arSurfaceView = null;
  }
}
