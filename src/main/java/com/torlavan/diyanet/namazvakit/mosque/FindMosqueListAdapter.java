/*
 * Lists mosques in a RecyclerView, one row per MosqueModel showing the name, address, distance in
 * kilometres and a distance-band icon. A tap reports the row's position to the listener given in
 * the constructor. The list is held by reference, not copied, so getItemCount reads its size at
 * each call.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.view.recyclerview.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FindMosqueListAdapter extends RecyclerView.Adapter<FindMosqueListAdapter.MyViewHolder> {

    private ArrayList<MosqueModel> mosques;
    private OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView address;
        public TextView distance;
        public ImageView elipsImg;
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            this.name = (TextView) view.findViewById(R.id.name);
            this.address = (TextView) view.findViewById(R.id.address);
            this.distance = (TextView) view.findViewById(R.id.distance);
            this.elipsImg= (ImageView) view.findViewById(R.id.elipsImg);
        }
    }

    public FindMosqueListAdapter(ArrayList<MosqueModel> models, OnItemClickListener listener) {
        this.mosques = models;
        this.listener = listener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_find_mosque, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MosqueModel mosque = mosques.get(position);
        holder.name.setText(mosque.name);
        // Removes every run of exactly two spaces entirely: "a  b" becomes "ab", and "a   b"
        // becomes "a b".
        holder.address.setText(mosque.address.replace("  ", ""));
        DecimalFormat df = new DecimalFormat("#.##");
        // Distance is shown in kilometres
        holder.distance.setText(df.format(mosque.distance / 1000.0));
        double dist=mosque.distance;
        // Bands use metres: (0,1000], (1000,2000], (2000,3000]. Anything else, including exactly 0
        // and anything over 3000, gets the last icon. For example, 1000 falls in the first band
        // and 2500 in the third.
        if (dist>0 && dist<=1000){
            holder.elipsImg.setBackgroundResource(R.drawable.mosque_0_1);
        }else if (dist>1000 && dist<=2000){
            holder.elipsImg.setBackgroundResource(R.drawable.mosque_1_2);
        }else if (dist>2000 && dist<=3000){
            holder.elipsImg.setBackgroundResource(R.drawable.mosque_2_3);
        }else {
            holder.elipsImg.setBackgroundResource(R.drawable.mosque_3uzeri);
        }

        // The listener gets the position captured at bind time, which indexes the same list the
        // fragment holds.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mosques.size();
    }
}
