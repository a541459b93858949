/*
 * Wires the six TextView fields of the religious day detail screen to their layout views when
 * ButterKnife.bind runs, and sets them all to null on unbind. Each lookup uses findRequiredView,
 * so a layout missing any of these ids fails at bind time rather than later when the field is
 * used.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class ReligiousDayDetailActivity$$ViewBinder<T extends ReligiousDayDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gregorian, "field 'gregorian'");
    target.gregorian = finder.<TextView>castView(view, R.id.gregorian, "field 'gregorian'");
    // The islamic field is bound to the view with id nameTxt, not to an id matching its own name.
    view = finder.findRequiredView(source, R.id.nameTxt, "field 'islamic'");
    target.islamic = finder.<TextView>castView(view, R.id.nameTxt, "field 'islamic'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.<TextView>castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.gregorianYear, "field 'gregorianYear'");
    target.gregorianYear = finder.<TextView>castView(view, R.id.gregorianYear, "field 'gregorianYear'");
    view = finder.findRequiredView(source, R.id.islamicYear, "field 'islamicYear'");
    target.islamicYear = finder.<TextView>castView(view, R.id.islamicYear, "field 'islamicYear'");
    view = finder.findRequiredView(source, R.id.religious_day_title, "field 'religious_day_title'");
    target.religious_day_title = finder.<TextView>castView(view, R.id.religious_day_title, "field 'religious_day_title'");
  }

  /**
   * Clears every bound field so the target no longer references these views after unbind.
   */
  @Override public void unbind(T target) {
    target.gregorian = null;
    target.islamic = null;
    target.description = null;
    target.gregorianYear = null;
    target.islamicYear = null;
    target.religious_day_title = null;
  }
}
