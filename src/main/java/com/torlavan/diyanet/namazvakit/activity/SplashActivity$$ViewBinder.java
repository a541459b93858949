/*
 * Binder that ButterKnife.bind uses to find the four views in SplashActivity's layout by id, cast
 * them and assign the activity's fields; unbind clears them again.
 */
package com.torlavan.diyanet.namazvakit.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

// Generated code from Butter Knife. Do not modify!
public class SplashActivity$$ViewBinder<T extends com.torlavan.diyanet.namazvakit.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout without one of these ids makes binding fail, with the
   * quoted field name in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.con, "field 'button'");
    target.button = finder.castView(view, R.id.con, "field 'button'");
    view = finder.findRequiredView(source, R.id.continueBtn, "field 'continueBtn'");
    target.continueBtn = finder.castView(view, R.id.continueBtn, "field 'continueBtn'");
    view = finder.findRequiredView(source, R.id.updateContent, "field 'updateContent'");
    target.updateContent = finder.castView(view, R.id.updateContent, "field 'updateContent'");
    view = finder.findRequiredView(source, R.id.backgroundImg, "field 'backgroundImg'");
    target.backgroundImg = finder.castView(view, R.id.backgroundImg, "field 'backgroundImg'");
  }

  /**
   * Nulls the bound fields so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target.button = null;
    target.continueBtn = null;
    target.updateContent = null;
    target.backgroundImg = null;
  }
}
