/*
 * Finds each view the settings layout must contain by its id, stores it in the matching
 * package-visible field of a SettingsFragment, and attaches debounced click listeners that forward
 * taps to the fragment's handler methods. bind must run after the fragment's layout is inflated,
 * because every lookup is required and throws when the id is missing from the source view. unbind
 * later nulls the stored fields so the fragment stops holding references to the view tree; the
 * listeners stay attached to the views themselves.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torlavan.diyanet.namazvakit.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for each id: it is found, cast into the target field, and
   * then given a listener if that id has a handler. The description strings appear only in the
   * error raised when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chooseTheme, "field 'chooseTheme' and method 'onChooseThemeClick'");
    target.chooseTheme = finder.castView(view, R.id.chooseTheme, "field 'chooseTheme'");
    // DebouncingOnClickListener drops a repeat tap that arrives before the previous one has been
    // passed on, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChooseThemeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.updateLayout, "field 'updateLayout' and method 'onUpdateClick'");
    target.updateLayout = finder.castView(view, R.id.updateLayout, "field 'updateLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.driveLayout, "field 'driveLayout' and method 'onDriveClick'");
    target.driveLayout = finder.castView(view, R.id.driveLayout, "field 'driveLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDriveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.notificationLayout, "field 'notificationLayout' and method 'onNotifClick'");
    target.notificationLayout = finder.castView(view, R.id.notificationLayout, "field 'notificationLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNotifClick();
      }
    });
    // themeTxt and the views after it up to scrollView are only displayed or read by the fragment,
    // so they get no listener.
    view = finder.findRequiredView(source, R.id.themeTxt, "field 'themeTxt'");
    target.themeTxt = finder.castView(view, R.id.themeTxt, "field 'themeTxt'");
    view = finder.findRequiredView(source, R.id.darkRadio, "field 'darkRadio' and method 'onDarkClick'");
    target.darkRadio = finder.castView(view, R.id.darkRadio, "field 'darkRadio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDarkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.lightRadio, "field 'lightRadio' and method 'onLightClick'");
    target.lightRadio = finder.castView(view, R.id.lightRadio, "field 'lightRadio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLightClick();
      }
    });
    view = finder.findRequiredView(source, R.id.themeImg1, "field 'themeImg1'");
    target.themeImg1 = finder.castView(view, R.id.themeImg1, "field 'themeImg1'");
    view = finder.findRequiredView(source, R.id.themeImg2, "field 'themeImg2'");
    target.themeImg2 = finder.castView(view, R.id.themeImg2, "field 'themeImg2'");
    view = finder.findRequiredView(source, R.id.driveSwitch, "field 'driveSwitch'");
    target.driveSwitch = finder.castView(view, R.id.driveSwitch, "field 'driveSwitch'");
    view = finder.findRequiredView(source, R.id.notificationSwitch, "field 'notificationSwitch'");
    target.notificationSwitch = finder.castView(view, R.id.notificationSwitch, "field 'notificationSwitch'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    // languageLayout has a handler but no field, so it is looked up only to attach the listener
    // and is not cleared in unbind.
    view = finder.findRequiredView(source, R.id.languageLayout, "method 'onLanguageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLanguageClick();
      }
    });
  }

  /**
   * Clears the fields that bind set. The fragment must not touch these views after this call,
   * because each field is then null.
   */
  @Override public void unbind(T target) {
    target.chooseTheme = null;
    target.updateLayout = null;
    target.driveLayout = null;
    target.notificationLayout = null;
    target.themeTxt = null;
    target.darkRadio = null;
    target.lightRadio = null;
    target.themeImg1 = null;
    target.themeImg2 = null;
    target.driveSwitch = null;
    target.notificationSwitch = null;
    target.scrollView = null;
  }
}
