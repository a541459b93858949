/*
 * Copies eight views from SilentModeActivity's layout into its fields. Each view is looked up by
 * id and then cast to the field's type. findRequiredView fails when the id is absent from the
 * layout, and castView fails when the view's type does not match the field; the quoted field name
 * is used in the error. unbind sets the same eight fields back to null, so the target stops
 * holding its views.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class SilentModeActivity$$ViewBinder<T extends SilentModeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The fields must not be private, because this class assigns them directly. ButterKnife.bind in
   * the activity's onCreate runs this before init, so all eight fields are filled by the time init
   * reads them.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.praySwitch, "field 'praySwitch'");
    target.praySwitch = finder.castView(view, R.id.praySwitch, "field 'praySwitch'");
    view = finder.findRequiredView(source, R.id.beforeCheck, "field 'beforeCheck'");
    target.beforeCheck = finder.castView(view, R.id.beforeCheck, "field 'beforeCheck'");
    view = finder.findRequiredView(source, R.id.beforeSpinner, "field 'beforeSpinner'");
    target.beforeSpinner = finder.castView(view, R.id.beforeSpinner, "field 'beforeSpinner'");
    view = finder.findRequiredView(source, R.id.afterCheck, "field 'afterCheck'");
    target.afterCheck = finder.castView(view, R.id.afterCheck, "field 'afterCheck'");
    view = finder.findRequiredView(source, R.id.afterSpinner, "field 'afterSpinner'");
    target.afterSpinner = finder.castView(view, R.id.afterSpinner, "field 'afterSpinner'");
    view = finder.findRequiredView(source, R.id.blockSwitch, "field 'blockSwitch'");
    target.blockSwitch = finder.castView(view, R.id.blockSwitch, "field 'blockSwitch'");
    view = finder.findRequiredView(source, R.id.messageSwitch, "field 'messageSwitch'");
    target.messageSwitch = finder.castView(view, R.id.messageSwitch, "field 'messageSwitch'");
    view = finder.findRequiredView(source, R.id.messageEdt, "field 'messageEdt'");
    target.messageEdt = finder.castView(view, R.id.messageEdt, "field 'messageEdt'");
  }

  @Override public void unbind(T target) {
    target.praySwitch = null;
    target.beforeCheck = null;
    target.beforeSpinner = null;
    target.afterCheck = null;
    target.afterSpinner = null;
    target.blockSwitch = null;
    target.messageSwitch = null;
    target.messageEdt = null;
  }
}
