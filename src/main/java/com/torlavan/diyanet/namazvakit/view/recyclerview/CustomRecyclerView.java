/*
 * Keeps an empty view and this list in opposite visibility. One observer is registered on
 * whichever adapter is current and calls updateEmptyView when items change, are inserted or are
 * removed. setAdapter and setEmptyView also call it, so either can be set first.
 */
package com.torlavan.diyanet.namazvakit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that shows an empty view instead of itself while its adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * A single observer instance, so it can be unregistered from the old adapter when the adapter
     * is replaced.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer toggle this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /**
     * An empty view made in code has no parent yet; it is then placed in this list's parent.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        if (view.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(view);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // With no empty view set, both visibilities are left as they are.
        if (emptyView != null) {
            // A null adapter counts as empty. For example, an adapter with 0 items shows the empty
            // view and hides the list; after one insert the observer runs and swaps them back.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
