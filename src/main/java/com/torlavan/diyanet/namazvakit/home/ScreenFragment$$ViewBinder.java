/*
 * Binds ScreenFragment's six view fields from the inflated layout in bind and clears them in
 * unbind. Each findRequiredView fails with the quoted field name when the id is absent, and
 * castView casts the found view to the field's type, so layout ids and field types must match.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.CustomRecyclerView;

import jp.eldenix.scrolling.MaterialScrollingLayout;

public class ScreenFragment$$ViewBinder<T extends ScreenFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The R.id.recyclerView view must be a CustomRecyclerView, since that is the field's type.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.countDownTxt, "field 'countDownTxt'");
    target.countDownTxt = finder.castView(view, R.id.countDownTxt, "field 'countDownTxt'");
    view = finder.findRequiredView(source, R.id.countDownTitle, "field 'countDownTitle'");
    target.countDownTitle = finder.castView(view, R.id.countDownTitle, "field 'countDownTitle'");
    view = finder.findRequiredView(source, R.id.countDownLayout, "field 'countDownLayout'");
    target.countDownLayout = finder.castView(view, R.id.countDownLayout, "field 'countDownLayout'");
    view = finder.findRequiredView(source, R.id.materialScrollingLayout, "field 'materialScrollingLayout'");
    target.materialScrollingLayout = finder.castView(view, R.id.materialScrollingLayout, "field 'materialScrollingLayout'");
    // The field is named imageViewBackground but is bound to R.id.image.
    view = finder.findRequiredView(source, R.id.image, "field 'imageViewBackground'");
    target.imageViewBackground = finder.castView(view, R.id.image, "field 'imageViewBackground'");
  }

  @Override
  public void unbind(T target) {
    // Every field is nulled so the fragment stops holding the released views;
    // ScreenFragment.onDestroyView also nulls recyclerView on its own.
    target.recyclerView = null;
    target.countDownTxt = null;
    target.countDownTitle = null;
    target.countDownLayout = null;
    target.materialScrollingLayout = null;
    target.imageViewBackground = null;
  }
}
