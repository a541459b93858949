/*
 * Lists ScreenEditModel entries as rows that can be dragged into a new order or deleted one at a
 * time. Each move changes the list passed in and is saved right away with PrefManager.setOrderList
 * under screenName. Tapping delete reports the row's current position to the DeleteClickListener.
 * The delete button is hidden while only one entry remains. Stable ids come from each model's
 * getId, so the drag manager can follow a row while it moves.
 */
package com.torlavan.diyanet.namazvakit.home.adapter;

import android.content.Context;
import android.support.v13.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.interfaces.DeleteClickListener;
import com.torlavan.diyanet.namazvakit.model.ScreenEditModel;
import com.torlavan.diyanet.namazvakit.util.ViewUtils;

import java.util.ArrayList;

public class ScreenEditAdapter extends RecyclerView.Adapter<ScreenEditAdapter.MyViewHolder>
        implements DraggableItemAdapter<ScreenEditAdapter.MyViewHolder> {
    /**
     * The list is kept by reference, so reorders made here are seen by whoever passed it in.
     */
    private ArrayList<ScreenEditModel> editModels;
    private Context context;
    /**
     * Passed along with every saved order to PrefManager.setOrderList.
     */
    private String screenName;
    private DeleteClickListener listener;

    public ScreenEditAdapter(Context context, ArrayList<ScreenEditModel> models, DeleteClickListener listener,String screenName) {
        editModels = models;
        this.context = context;
        this.screenName=screenName;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screen_edit, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final ScreenEditModel model = editModels.get(position);
        viewHolder.nameTxt.setText(model.getTitle());
        // With a single entry left, the delete button is not shown, so the last entry can't be
        // deleted from its row.
        if(editModels.size()==1){
            viewHolder.deleteBtn.setVisibility(View.GONE);
        }else{
            viewHolder.deleteBtn.setVisibility(View.VISIBLE);
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position is passed on, so a row moved since its bind
                    // deletes the item it shows; none is known while the list is being rebuilt.
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onDeleteClick(viewHolder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused at the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return editModels.size();
    }

    @Override
    public long getItemId(int position) {
        // This id has to stay the same for an entry as it moves, because stable ids are switched
        // on in the constructor.
        return editModels.get(position).getId();
    }

    /**
     * Adds the row's left and top, plus its translation rounded to the nearest pixel, to turn the
     * touch point into parent coordinates, then asks ViewUtils.hitTest whether that point lies on
     * the row. Example: a touch at x=10 on a row with left 0 and translationX 2.4 gives
     * (int)(2.4+0.5)=2, so x=12 is tested.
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

        // The dragged entry is taken out and put back at the drop position, so the entries between
        // shift: from=0 to=2 on [A,B,C] gives [B,C,A].
        editModels.add(toPosition, editModels.remove(fromPosition));
        // The new order is saved on every single step of a drag, before the view is told about it.
        PrefManager.setOrderList(context,editModels,screenName);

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
        public ImageView deleteBtn;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
            enabledView = view.findViewById(R.id.enabledView);
        }
    }
}
