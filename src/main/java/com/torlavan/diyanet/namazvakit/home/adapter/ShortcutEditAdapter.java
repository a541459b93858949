/*
 * Shows each ShortCut as a draggable row and keeps the new order whenever a row is moved. A move
 * changes the list shared with ShortcutEditActivity and is saved at once with
 * PrefManager.setShortcutOrder. Rows from the seventh onward get a red enabledView background. The
 * drag-and-drop manager set up in ShortcutEditActivity wraps this adapter and calls its check and
 * move methods during a drag.
 */
package com.torlavan.diyanet.namazvakit.home.adapter;

import android.content.Context;
import android.support.v13.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.ShortCut;
import com.torlavan.diyanet.namazvakit.util.ViewUtils;

import java.util.ArrayList;

public class ShortcutEditAdapter extends RecyclerView.Adapter<ShortcutEditAdapter.MyViewHolder>
        implements DraggableItemAdapter<ShortcutEditAdapter.MyViewHolder> {
    /**
     * This is the same list object ShortcutEditActivity holds, so moves made here show up there
     * too.
     */
    private ArrayList<ShortCut> shortCuts;
    private Context context;

    public ShortcutEditAdapter(Context context, ArrayList<ShortCut> shortCutArrayList) {
        shortCuts = shortCutArrayList;
        this.context = context;
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shortcut_edit, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final ShortCut shortCut = shortCuts.get(position);
        viewHolder.nameTxt.setText(shortCut.getTitle());
        // Rows at index 6 and above (the seventh onward) get the red background. Positions 0 to 5
        // keep the background the layout gives them.
        if (position > 5)
            viewHolder.enabledView.setBackgroundResource(R.color.red);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused at the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return shortCuts.size();
    }

    @Override
    public long getItemId(int position) {
        // This id has to stay the same for a shortcut as it moves, because stable ids are switched
        // on in the constructor.
        return shortCuts.get(position).getId();
    }

    /**
     * Adds the row's left and top, plus its translation rounded to the nearest pixel, to turn the
     * touch point into parent coordinates, then asks ViewUtils.hitTest whether that point lies on
     * the row. Example: a touch at y=5 on a row with top 120 and translationY 0 tests y=125.
     */
    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {

        // x, y --- relative from the itemView's top-left
        final View containerView = holder.view;

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return containerView == null ? false : ViewUtils.hitTest(containerView, x + offsetX, y + offsetY);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.e("ShortcutEditAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // When the positions are equal, nothing moves and nothing is saved.
        if (fromPosition == toPosition) {
            return;
        }
        // The dragged entry is shifted, not swapped: from=0 to=3 on [A,B,C,D] gives [B,C,D,A].
        shortCuts.add(toPosition, shortCuts.remove(fromPosition));
        // The whole order is saved again on every step of a drag.
        PrefManager.setShortcutOrder(context,shortCuts);
        // Reports a single moved row, so the rows in between are not rebound.
        notifyItemMoved(fromPosition, toPosition);
    }

    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // Returning null puts no range limit on where a row may be dragged.
        return null;
    }

    public class MyViewHolder extends AbstractDraggableItemViewHolder {
        public View view, enabledView;
        public TextView nameTxt;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            enabledView = view.findViewById(R.id.enabledView);
        }
    }
}
