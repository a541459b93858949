/*
 * Binds the four views of the mosque-finder screen into the fragment's package-visible fields and
 * clears them again. bind looks each view up by id in the given source, failing with the quoted
 * field name if the view is absent, then casts it to the field's type; unbind nulls the same four
 * fields.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class FindMosqueFragment$$ViewBinder<T extends FindMosqueFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = (TabLayout) finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.wifiView, "field 'wifiView'");
    target.wifiView = (LinearLayout) finder.castView(view, R.id.wifiView, "field 'wifiView'");
    view = finder.findRequiredView(source, R.id.wifiMsg, "field 'wifiTxt'");
    target.wifiTxt = (TextView) finder.castView(view, R.id.wifiMsg, "field 'wifiTxt'");
  }

  /**
   * Clears each field that bind set, so the target no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabLayout = null;
    target.wifiView = null;
    target.wifiTxt = null;
  }
}
