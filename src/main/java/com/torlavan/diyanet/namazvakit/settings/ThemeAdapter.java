/*
 * Shows ThemeModel items in a RecyclerView, each with a name and an image, and reports taps to an
 * OnItemClickListener by position. The list passed in is kept by reference, not copied, so changes
 * made to it elsewhere appear only after the adapter is notified. Each view holder looks up its
 * two child views once, when it is created. onBindViewHolder fills them and sets a new click
 * listener on every bind.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {

    private ArrayList<ThemeModel> themes;
    private OnItemClickListener listener;

    public ThemeAdapter(ArrayList<ThemeModel> themes, OnItemClickListener listener) {
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ThemeModel item = themes.get(position);
        holder.appTxt.setText(item.getName());
        // The image is set as the view's background, not as its content.
        holder.appImg.setBackgroundResource(item.getImageRes());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound with, which is the index into themes at
                // bind time.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView appTxt;
        public ImageView appImg;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            appTxt = (TextView) view.findViewById(R.id.appTxt);
            appImg = (ImageView) view.findViewById(R.id.appImg);
        }

    }
}
