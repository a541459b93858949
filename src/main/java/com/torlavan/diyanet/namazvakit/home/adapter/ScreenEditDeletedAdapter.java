/*
 * Lists ScreenEditModel entries that have been taken off a screen, each row with an add button.
 * Tapping the button passes the row's position to the AddClickListener. This adapter only displays
 * the list it was given and never changes it; any change to the list must be followed by a notify
 * call on this adapter before the rows update.
 */
package com.torlavan.diyanet.namazvakit.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.home.interfaces.AddClickListener;
import com.torlavan.diyanet.namazvakit.model.ScreenEditModel;

import java.util.ArrayList;

public class ScreenEditDeletedAdapter extends RecyclerView.Adapter<ScreenEditDeletedAdapter.MyViewHolder> {
    /**
     * The list is kept by reference, so changes made by its owner show up here once the adapter is
     * notified.
     */
    private ArrayList<ScreenEditModel> editModels;
    private AddClickListener listener;

    public ScreenEditDeletedAdapter(ArrayList<ScreenEditModel> models, AddClickListener listener) {
        editModels = models;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_screen_edit_deleted, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final ScreenEditModel item = editModels.get(position);
        viewHolder.nameTxt.setText(item.getTitle());
        viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position this row was bound at.
                listener.onAddClick(position);
            }
        });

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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view, enabledView;
        public TextView nameTxt;
        public ImageView addBtn;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            addBtn = (ImageView) view.findViewById(R.id.addBtn);
            enabledView = view.findViewById(R.id.enabledView);
        }
    }
}
