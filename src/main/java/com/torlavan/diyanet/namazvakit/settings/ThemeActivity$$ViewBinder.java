/*
 * Wires ThemeActivity's layout to it. Two image views are looked up and cast into its fields, and
 * four layouts get click listeners that call its handlers. findRequiredView fails when an id is
 * absent from the layout, and castView fails when the view is not an ImageView. Each listener
 * extends ButterKnife's DebouncingOnClickListener, which ignores taps that come in quick
 * succession.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torlavan.diyanet.namazvakit.R;

public class ThemeActivity$$ViewBinder<T extends ThemeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blurImg, "field 'blurImg'");
    target.blurImg = finder.castView(view, R.id.blurImg, "field 'blurImg'");
    view = finder.findRequiredView(source, R.id.themeImg, "field 'themeImg'");
    target.themeImg = finder.castView(view, R.id.themeImg, "field 'themeImg'");
    view = finder.findRequiredView(source, R.id.mosqueLayout, "method 'onMosqueClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMosqueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.natureLayout, "method 'onNatureClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNatureClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cityLayout, "method 'onCityClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCityClick();
      }
    });
    view = finder.findRequiredView(source, R.id.doneBtn, "method 'onDoneClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  /**
   * Only the two image fields are cleared; the click listeners stay on their views and still
   * reference target.
   */
  @Override public void unbind(T target) {
    target.blurImg = null;
    target.themeImg = null;
  }
}
