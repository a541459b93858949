/*
 * Binds the detail screen's views into the target activity's fields and routes clicks on the
 * previous, next and play controls to its prevClick, nextClick and playClick methods. Each view is
 * looked up as required, so a layout without one of these ids fails the bind. Unbind clears the
 * same ten fields.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torlavan.diyanet.namazvakit.R;

public class PrayListenDetailActivity$$ViewBinder<T extends com.torlavan.diyanet.namazvakit.praylisten.PrayListenDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run after the activity has set its content view, since every lookup searches the source
   * for the ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameTxt, "field 'name'");
    target.name = finder.castView(view, R.id.nameTxt, "field 'name'");
    view = finder.findRequiredView(source, R.id.growingTxt, "field 'growing'");
    target.growing = finder.castView(view, R.id.growingTxt, "field 'growing'");
    view = finder.findRequiredView(source, R.id.remainingTxt, "field 'remaining'");
    target.remaining = finder.castView(view, R.id.remainingTxt, "field 'remaining'");
    view = finder.findRequiredView(source, R.id.prevBtn, "field 'prev' and method 'prevClick'");
    target.prev = finder.castView(view, R.id.prevBtn, "field 'prev'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap moves one item, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.prevClick();
        }
      });
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'next' and method 'nextClick'");
    target.next = finder.castView(view, R.id.nextBtn, "field 'next'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.nextClick();
        }
      });
    // The checkbox toggles its checked state before the click reaches playClick, which reads that
    // new state to decide between start and pause.
    view = finder.findRequiredView(source, R.id.playCheckBox, "field 'play' and method 'playClick'");
    target.play = finder.castView(view, R.id.playCheckBox, "field 'play'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.playClick();
        }
      });
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.listLayout, "field 'listLayout'");
    target.listLayout = finder.castView(view, R.id.listLayout, "field 'listLayout'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.growing = null;
    target.remaining = null;
    target.prev = null;
    target.next = null;
    target.play = null;
    target.progress = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.listLayout = null;
  }
}
