/*
 * Connects an AboutFragment's view fields and click handlers to the views of its inflated layout
 * through ButterKnife. bind looks up each view by id in source, casts it into the matching field
 * of target and, for clickable views, attaches a listener that calls the fragment's handler
 * method. unbind later drops the field references. bind must run after the layout exists and
 * before the fields are used.
 */
package com.torlavan.diyanet.namazvakit.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torlavan.diyanet.namazvakit.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the given description when the id is absent from source, so a layout
   * missing one of these views stops binding rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.versionTxt, "field 'versionTxt'");
    target.versionTxt = finder.castView(view, R.id.versionTxt, "field 'versionTxt'");
    view = finder.findRequiredView(source, R.id.copyrightTxt, "field 'copyrightTxt'");
    target.copyrightTxt = finder.castView(view, R.id.copyrightTxt, "field 'copyrightTxt'");
    view = finder.findRequiredView(source, R.id.facebookImg, "field 'facebookImg' and method 'facebookClick'");
    target.facebookImg = finder.castView(view, R.id.facebookImg, "field 'facebookImg'");
    // A debouncing listener ignores a second click that arrives before the first has been handled,
    // so a quick double tap runs facebookClick once; the other listeners work the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.facebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.twitterImg, "field 'twitterImg' and method 'twitterClick'");
    target.twitterImg = finder.castView(view, R.id.twitterImg, "field 'twitterImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.twitterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.shareLayout, "field 'shareLayout' and method 'shareClick'");
    target.shareLayout = finder.castView(view, R.id.shareLayout, "field 'shareLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rateLayout, "field 'rateLayout' and method 'rateClick'");
    target.rateLayout = finder.castView(view, R.id.rateLayout, "field 'rateLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.feedbackLayout, "field 'feedbackLayout' and method 'feedbackClick'");
    target.feedbackLayout = finder.castView(view, R.id.feedbackLayout, "field 'feedbackLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.feedbackClick();
      }
    });
    // mailTxt is bound only to its click method, with no field, so unbind has nothing of it to
    // clear.
    view = finder.findRequiredView(source, R.id.mailTxt, "method 'mailClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mailClick();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay set on the views.
   */
  @Override public void unbind(T target) {
    target.versionTxt = null;
    target.copyrightTxt = null;
    target.facebookImg = null;
    target.twitterImg = null;
    target.shareLayout = null;
    target.rateLayout = null;
    target.feedbackLayout = null;
  }
}
