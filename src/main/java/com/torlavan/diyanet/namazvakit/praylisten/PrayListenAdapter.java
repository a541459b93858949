/*
 * Lists prayers by name in a RecyclerView and reports a tap on a row to the OnItemClickListener as
 * that row's position. Each holder keeps its row view and the pl_name text view, so binding only
 * sets the name and attaches a click listener to the whole row.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;

public class PrayListenAdapter extends RecyclerView.Adapter<PrayListenAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTxt;
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            // Looked up once per holder, so rebinding a recycled row skips the search.
            nameTxt = (TextView) view.findViewById(R.id.pl_name);
        }
    }

    private OnItemClickListener listener;
    private ArrayList<PrayListenModel> prays;

    public PrayListenAdapter(ArrayList<PrayListenModel> prays, OnItemClickListener listener) {

        // The list is kept by reference, so getItemCount reflects any changes the caller makes to
        // it.
        this.prays = prays;
        this.listener = listener;
    }

    @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray_listen, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override public void onBindViewHolder(MyViewHolder holder, final int position) {

        PrayListenModel item = prays.get(position);
        holder.nameTxt.setText(item.name);
        // A fresh listener on every bind replaces the one left by the row's previous item.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes the index the row was bound with; for example, the third prayer gives 2.
                listener.onItemClick(position);
            }
        });
    }

    @Override public int getItemCount() {

        return prays.size();
    }
}
