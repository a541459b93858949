/*
 * Binds the meaningTxt field of a DetailMeaningFragment to the view with id baseTxt, failing if it
 * is absent, and sets it back to null on unbind.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class DetailMeaningFragment$$ViewBinder<T extends DetailMeaningFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.baseTxt, "field 'meaningTxt'");
    target.meaningTxt = finder.castView(view, R.id.baseTxt, "field 'meaningTxt'");
  }

  @Override public void unbind(T target) {
    target.meaningTxt = null;
  }
}
