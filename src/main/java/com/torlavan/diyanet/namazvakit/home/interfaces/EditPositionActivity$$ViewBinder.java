/*
 * Fills the four view fields of an EditPositionActivity from the view tree by resource id, and
 * clears them again. bind must run before the activity touches those fields, and unbind nulls all
 * four so no view references stay behind.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;

public class EditPositionActivity$$ViewBinder<T extends EditPositionActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time when the id is absent, so a field is never left silently
    // null; castView converts to the field's type, while dividerView stays a plain View.
    view = finder.findRequiredView(source, R.id.recyclerView1, "field 'recyclerView1'");
    target.recyclerView1 = finder.castView(view, R.id.recyclerView1, "field 'recyclerView1'");
    view = finder.findRequiredView(source, R.id.recyclerView2, "field 'recyclerView2'");
    target.recyclerView2 = finder.castView(view, R.id.recyclerView2, "field 'recyclerView2'");
    view = finder.findRequiredView(source, R.id.passiveTxt, "field 'passiveTxt'");
    target.passiveTxt = finder.castView(view, R.id.passiveTxt, "field 'passiveTxt'");
    view = finder.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    target.dividerView = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView1 = null;
    target.recyclerView2 = null;
    target.passiveTxt = null;
    target.dividerView = null;
  }
}
