/*
 * Assigns MainActivity's drawer, navigation view and coordinator layout fields from views found by
 * id in source, and nulls them again on unbind. bind must run after the activity's layout is set,
 * since each lookup requires its view to exist.
 */
package com.torlavan.diyanet.namazvakit.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.coordLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordLayout, "field 'coordinatorLayout'");
  }

  /**
   * Only the three bound fields are cleared; frame and appBar are left as they are.
   */
  @Override public void unbind(T target) {
    target.drawer = null;
    target.navigationView = null;
    target.coordinatorLayout = null;
  }
}
