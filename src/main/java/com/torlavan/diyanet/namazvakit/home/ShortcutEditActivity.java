/*
 * Shows the shortcuts from ShortCutHelper in a vertical list whose rows can be reordered by
 * long-press dragging. onCreate binds the views, builds ShortcutEditAdapter over the shortcut
 * list, sets up the action bar and then hands the adapter to the drag-and-drop manager. init must
 * run before loadViews, because loadViews wraps the adapter that init creates. Each row move is
 * applied and saved through PrefManager by ShortcutEditAdapter. This activity only wires the
 * pieces together and takes them apart again in onDestroy.
 */
package com.torlavan.diyanet.namazvakit.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;
import com.torlavan.diyanet.namazvakit.home.adapter.ShortcutEditAdapter;
import com.torlavan.diyanet.namazvakit.home.helper.ShortCutHelper;
import com.torlavan.diyanet.namazvakit.model.ShortCut;
import com.torlavan.diyanet.namazvakit.view.recyclerview.DividerItemDecoration;

import java.util.ArrayList;

public class ShortcutEditActivity extends BaseActivity {
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * This is the drag manager's wrapper around adapter, and it is what the list actually shows.
     * onDestroy releases it.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private ShortcutEditAdapter adapter;
    private ArrayList<ShortCut> shortCuts;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_edit);
        // Binding has to come before loadViews, which uses recyclerView.
        ButterKnife.bind(this);
        init();
        initToolbar();
        loadViews();
    }

    private void loadViews() {
        mLayoutManager = new LinearLayoutManager(this);
        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        // Start dragging after long press

        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(animator);

        // Hooks the manager's touch handling into the list, so a long press on a row starts a
        // drag.
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);
    }

    private void init() {
        // The adapter gets this same list object, so the moves it makes also show up in shortCuts.
        shortCuts = ShortCutHelper.getAllShortCutList(this);
        adapter = new ShortcutEditAdapter(this, shortCuts);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar() {
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_shortcuts_edit));
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of setup. The drag manager is released first, then
        // the list drops its animator and adapter, and last the wrapper chain around adapter is
        // released. The null checks keep each step from running on a field that is already
        // cleared.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any drag still in progress is abandoned when the screen leaves the foreground.
        mRecyclerViewDragDropManager.cancelDrag();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the tabletLayout container is resized: its width is the
        // layout_width dimension, read again for the new configuration, its height fills the
        // parent, and it is centred horizontally.
        RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }
}
