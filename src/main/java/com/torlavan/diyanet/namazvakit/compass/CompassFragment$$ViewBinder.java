/*
 * Connects a CompassFragment to its inflated layout. bind looks up twelve views by id, casts each
 * to the type of the matching field and stores it on the target, and sends clicks on the panorama
 * button to the fragment's onPanoramaClick. unbind sets the same twelve fields back to null.
 */
package com.torlavan.diyanet.namazvakit.compass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torlavan.diyanet.namazvakit.R;

public class CompassFragment$$ViewBinder<T extends CompassFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * Every lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field. The quoted text names the field in that failure message. source is the root view
   * the fragment inflated and passed to ButterKnife.bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loadingLayout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.kabeRotate, "field 'kaabaLayer'");
    target.kaabaLayer = finder.castView(view, R.id.kabeRotate, "field 'kaabaLayer'");
    view = finder.findRequiredView(source, R.id.rotate, "field 'kuzey'");
    target.kuzey = finder.castView(view, R.id.rotate, "field 'kuzey'");
    view = finder.findRequiredView(source, R.id.compass_textview_degree, "field 'mTextViewDegree'");
    target.mTextViewDegree = finder.castView(view, R.id.compass_textview_degree, "field 'mTextViewDegree'");
    view = finder.findRequiredView(source, R.id.compassPanel, "field 'compassPanel'");
    target.compassPanel = finder.castView(view, R.id.compassPanel, "field 'compassPanel'");
    view = finder.findRequiredView(source, R.id.degreeLayout, "field 'degreeLayout'");
    target.degreeLayout = finder.castView(view, R.id.degreeLayout, "field 'degreeLayout'");
    view = finder.findRequiredView(source, R.id.wifiView, "field 'wifiView'");
    target.wifiView = finder.castView(view, R.id.wifiView, "field 'wifiView'");
    view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.imageView1 = finder.castView(view, R.id.imageView1, "field 'imageView1'");
    view = finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.imageView2 = finder.castView(view, R.id.imageView2, "field 'imageView2'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.arrow, "field 'arrow'");
    view = finder.findRequiredView(source, R.id.rotateImg, "field 'rotateImg'");
    target.rotateImg = finder.castView(view, R.id.rotateImg, "field 'rotateImg'");
    // The view found for panoramaBtn both fills the field and receives the click listener, so that
    // id must stay on a clickable view.
    view = finder.findRequiredView(source, R.id.panoramaBtn, "field 'panoramaBtn' and method 'onPanoramaClick'");
    target.panoramaBtn = finder.castView(view, R.id.panoramaBtn, "field 'panoramaBtn'");
    // The debouncing listener drops clicks that come in quick succession until it enables itself
    // again on the main thread. Each accepted click calls onPanoramaClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPanoramaClick();
        }
      });
  }

  /**
   * Clears every field that bind filled, so the fragment stops referencing views of a discarded
   * layout. The click listener stays set on the button.
   */
  @Override public void unbind(T target) {
    target.loadingLayout = null;
    target.kaabaLayer = null;
    target.kuzey = null;
    target.mTextViewDegree = null;
    target.compassPanel = null;
    target.degreeLayout = null;
    target.wifiView = null;
    target.imageView1 = null;
    target.imageView2 = null;
    target.arrow = null;
    target.rotateImg = null;
    target.panoramaBtn = null;
  }
}
