/*
 * Lists religious days in a RecyclerView and reports taps by position to an OnItemClickListener.
 * Each row shows the title, the Hijri date, and a compact day range built from the day's weekday
 * and day-number strings. One row, chosen by selectedPos, gets a highlighted style. The caller
 * owns that selection through setSelectedPos and decides when rows are rebound to show it.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;

public class ReligiousDaysAdapter extends RecyclerView.Adapter<ReligiousDaysAdapter.MyViewHolder> {

    private ArrayList<ReligiousDayModel> models;
    private OnItemClickListener listener;

    /**
     * Starts at 999 so no row is highlighted while the list has fewer than 1000 items.
     */
    private int selectedPos = 999;

    //Add a constructor that takes a list of item as a param
    public ReligiousDaysAdapter(ArrayList<ReligiousDayModel> models, OnItemClickListener listener) {
        this.models = models;
        this.listener = listener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Only stores the index; rows show the new selection once they are rebound.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the view and then create the `ViewHolder`
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_religious_days, parent, false);

        //return a new `ViewHolder`
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores the type, so both types inflate the same layout; the first
        // row only gets its own recycling pool.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        //Get the current item from the list
        final ReligiousDayModel item = models.get(position);

        //Define some views from the item
        holder.nameTxt.setText(item.title);
        // Takes the second space-separated token of the Gregorian date plus the Hijri year; a date
        // with no space throws here.
        holder.dateTxt.setText(item.gregorianDate.split(" ")[1] + "\n" + item.islamicYear);
        holder.descTxt.setText(item.islamicDate);

        String daysString = item.daysOfWeek;
        String[] daysStringSplitted = daysString.split("-");
        String daysNumber = item.gregorianDate.split(" ")[0];
        String[] daysNumberSplitted = daysNumber.split("-");
        // Ranges of three or more are shortened to first..last: "a-b-c" becomes "a..c", while a
        // single value or a pair like "a-b" stays as is. Day numbers are treated the same way, so
        // "10-11-12" shows as "10..12".
        if (daysStringSplitted.length > 2) {
            daysString = daysStringSplitted[0] + ".." + daysStringSplitted[daysStringSplitted.length - 1];
        }
        if (daysNumberSplitted.length > 2) {
            daysNumber = daysNumberSplitted[0] + ".." + daysNumberSplitted[daysNumberSplitted.length - 1];
        }


        holder.daysStringTxt.setText(daysString);
        holder.daysNumberTxt.setText(daysNumber);
        // Reports the position captured at this bind; the listener decides what selection or
        // navigation follows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        // Both branches set the same views, because a recycled holder may still carry the other
        // style.
        if (position == selectedPos) {
            holder.dividerLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setBackgroundResource(R.color.colorAccent);
            holder.nameTxt.setTextColor(Color.WHITE);
            holder.descTxt.setTextColor(Color.BLACK);
            holder.infoImg.setBackgroundResource(R.drawable.info);
        } else {
            holder.dividerLayout.setVisibility(View.GONE);
            holder.infoLayout.setBackgroundResource(R.color.transparent);
            holder.infoImg.setBackgroundResource(R.drawable.ic_drawer_about);
            // Unselected text colors follow the light or dark theme setting, while the selected
            // style always uses white and black.
            if (PrefManager.getThemeLight(holder.nameTxt.getContext())) {
                holder.nameTxt.setTextColor(holder.nameTxt.getContext().getResources().getColor(R.color.darker_gray));
                holder.descTxt.setTextColor(holder.nameTxt.getContext().getResources().getColor(R.color.light_grey));
            } else {
                holder.nameTxt.setTextColor(holder.nameTxt.getContext().getResources().getColor(R.color.white));
                holder.descTxt.setTextColor(holder.nameTxt.getContext().getResources().getColor(R.color.dark_text_color_secondary));
            }

        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView daysNumberTxt, daysStringTxt, dateTxt, nameTxt, descTxt;
        public RelativeLayout infoLayout, dividerLayout;
        public ImageView infoImg;

        public MyViewHolder(View view) {
            super(view);

            this.view = view;
            daysNumberTxt = (TextView) view.findViewById(R.id.daysNumberTxt);
            daysStringTxt = (TextView) view.findViewById(R.id.daysStringTxt);
            dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            descTxt = (TextView) view.findViewById(R.id.descTxt);
            infoLayout = (RelativeLayout) view.findViewById(R.id.infoLayout);
            dividerLayout = (RelativeLayout) view.findViewById(R.id.dividerLayout);
            infoImg = (ImageView) view.findViewById(R.id.infoImg);
        }
    }
}
