/*
 * Screen for ordering and toggling the items of one named screen: active items sit in a list
 * sorted by drag and drop, and inactive items in a second list below a passive header and divider.
 * onCreate reads the screen name from the intent, binds views, sets up the action bar and then
 * runs init before loadViews, because loadViews hands the adapters and lists built by init to the
 * two RecyclerViews. The add and delete callbacks move one model between the two lists, refresh
 * both adapters and save the active order through PrefManager under the screen name.
 */
package com.torlavan.diyanet.namazvakit.home.interfaces;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenEditAdapter;
import com.torlavan.diyanet.namazvakit.home.adapter.ScreenEditDeletedAdapter;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenEditHelper;
import com.torlavan.diyanet.namazvakit.model.ScreenEditModel;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;

import java.util.ArrayList;

public class EditPositionActivity extends BaseActivity implements AddClickListener, DeleteClickListener {

  @Bind(R.id.recyclerView1) RecyclerView recyclerView1;
  @Bind(R.id.recyclerView2) RecyclerView recyclerView2;
  @Bind(R.id.passiveTxt) TextView passiveTxt;
  @Bind(R.id.dividerView) View dividerView;
  /**
   * Drag-and-drop wrapper around addedAdapter; recyclerView1 shows this wrapper, not addedAdapter
   * itself.
   */
  private RecyclerView.Adapter mWrappedAdapter;
  private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
  private RecyclerView.LayoutManager mLayoutManager;
  private ScreenEditAdapter addedAdapter;
  private ScreenEditDeletedAdapter deletedAdapter;
  private ArrayList<ScreenEditModel> addedModels;
  private ArrayList<ScreenEditModel> deletedModels;
  /**
   * Intent extra that keys both the loaded lists and the saved order; getStringExtra gives null
   * when the extra is absent.
   */
  private String screenName;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_position);
    ButterKnife.bind(this);
    screenName = getIntent().getStringExtra("screenName");
    initToolbar();
    init();
    loadViews();


  }

  private void loadViews() {

    // Declaring layout manager as a linear layout manager
    mLayoutManager = new LinearLayoutManager(this);

    // Drag & Drop Manager initialize
    mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
    // A drag starts only after a long press, so a plain touch-move alone never begins one.
    mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
    mRecyclerViewDragDropManager.setInitiateOnMove(false);

    mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(addedAdapter);

    final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

    recyclerView1.setLayoutManager(mLayoutManager);
    recyclerView1.setAdapter(mWrappedAdapter);
    recyclerView1.addItemDecoration(
        new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    recyclerView1.setItemAnimator(animator);

    // Bu metod baglandiginda recycler view long click ile surukle birak yapilabilir
    mRecyclerViewDragDropManager.attachRecyclerView(recyclerView1);

    // A separate local manager is required because a LayoutManager already attached to
    // recyclerView1 cannot be set on another RecyclerView; this local shadows the field.
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
    recyclerView2.addItemDecoration(
        new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    recyclerView2.setLayoutManager(mLayoutManager);
    // The inactive list gets no drag wrapper, so its order cannot be changed by dragging.
    recyclerView2.setAdapter(deletedAdapter);
  }

  private void init() {
    // The active list must be loaded first because the inactive list is derived from it.
    addedModels = ScreenEditHelper.getAddedScreens(this, screenName);
    deletedModels = ScreenEditHelper.getDeletedScreens(this, addedModels);
    addedAdapter = new ScreenEditAdapter(this, addedModels, this, screenName);
    deletedAdapter = new ScreenEditDeletedAdapter(deletedModels, this);
    // The passive header and divider are hidden while the inactive list is empty; both click
    // callbacks repeat this check after each move.
    if (deletedModels.size() == 0) {
      passiveTxt.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    } else {
      passiveTxt.setVisibility(View.VISIBLE);
      dividerView.setVisibility(View.VISIBLE);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // The action bar's up arrow, enabled in initToolbar, closes the screen.
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  private void initToolbar() {


    getSupportActionBar().setElevation(0.01f);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle(getString(R.string.title_activity_edit_position));
    getSupportActionBar().setShowHideAnimationEnabled(true);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Rebuilds the layout params on each configuration change, so the width is read again from
    // R.dimen.layout_width at full height and horizontally centered.
    RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width),
            ViewGroup.LayoutParams.MATCH_PARENT);

    // horizontal centering of the tablet layout
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    tabletLayout.setLayoutParams(params);
  }

  @Override public void onAddClick(int position) {
    // Appends the inactive item at position to the end of the active list. For example, active
    // [A,B] with inactive [C,D] and position 1 gives active [A,B,D] and inactive [C]. get must
    // come before remove, since remove shifts the later entries.
    addedModels.add(deletedModels.get(position));
    deletedModels.remove(position);
    addedAdapter.notifyDataSetChanged();
    deletedAdapter.notifyDataSetChanged();
    // Only the active list is saved; init derives the inactive list from the active one.
    PrefManager.setOrderList(this, addedModels, screenName);
    if (deletedModels.size() == 0) {
      passiveTxt.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    } else {
      passiveTxt.setVisibility(View.VISIBLE);
      dividerView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onDeleteClick(int position) {
    // Mirror of onAddClick: the active item at position is appended to the inactive list. An
    // out-of-range position throws in get before either list changes.
    deletedModels.add(addedModels.get(position));
    addedModels.remove(position);
    addedAdapter.notifyDataSetChanged();
    deletedAdapter.notifyDataSetChanged();
    PrefManager.setOrderList(this, addedModels, screenName);
    if (deletedModels.size() == 0) {
      passiveTxt.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    } else {
      passiveTxt.setVisibility(View.VISIBLE);
      dividerView.setVisibility(View.VISIBLE);
    }
  }
}
