/*
 * Binds a list of Day records to prayer-time table rows in a RecyclerView. For each row,
 * onBindViewHolder walks the cells of the row's TableRow. For each cell it joins that cell's time
 * string with the day's short Gregorian date, parses the result, and writes it back as hours and
 * minutes. The same parsed value feeds the day-and-month label, and the Hijri date label is
 * trimmed and, outside Turkish locales, has its month names swapped for localized strings.
 * MyViewHolder looks up the three views once per inflated row so binding does not repeat those
 * lookups.
 */
package com.torlavan.diyanet.namazvakit.praytime;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrayTimesAdapter extends RecyclerView.Adapter<PrayTimesAdapter.MyViewHolder> {

    /**
     * The constructor stores this list without copying it; every bind and count reads it directly,
     * so changes only show once the adapter is notified.
     */
    private final ArrayList<Day> models;
    /**
     * Used for the tablet check and for the locale and string resources during binding.
     */
    private Context context;

    //Add a constructor that takes a list of item as a param
    public PrayTimesAdapter(Context context, ArrayList<Day> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the view and then create the `ViewHolder`
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pray_times, parent, false);

        //return a new `ViewHolder`
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //Get the current item from the list
        Day item = models.get(position);
        // Time and date are joined with a comma before parsing, so this pattern must match
        // "time,date" exactly; for example "05:12:00" joined with a dd.MM.yyyy date parses into
        // one Date.
        SimpleDateFormat tempFormat = new SimpleDateFormat("HH:mm:ss," + "dd.MM.yyyy");
        SimpleDateFormat tempPrayTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat tempDayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat tempMonthFormat = new SimpleDateFormat("MMMM");
        //Define some views from the item
        for (int i = 0; i < holder.times.getChildCount(); i++) {

            try {
                Date tempDate = tempFormat.parse(item.getTimes().get(i) + "," + item.getChristianEraDateShort());
                TextView child = (TextView) holder.times.getChildAt(i);
                // Formatting with HH:mm drops the seconds, so "05:12:00" is shown as "05:12".
                child.setText(tempPrayTimeFormat.format(tempDate));
                if (DeviceUtil.isTablet(context)) {
                    holder.christianDate.setText(tempDayFormat.format(tempDate) + " " + tempMonthFormat.format(tempDate));
                } else {
                    holder.christianDate.setText(tempDayFormat.format(tempDate) + " " + tempMonthFormat.format(tempDate));
                }

                String locale = context.getResources().getConfiguration().locale.getLanguage();
                // Drops the last five characters of the short Hijri date before display.
                String hegiraDate = item.getHegiraDateShort().substring(0, item.getHegiraDateShort().length() - 5);
                Resources res = context.getResources();
                // Only the language code is compared; for any language other than "tr", each base
                // month name is replaced in place by its localized resource string.
                if (!locale.equals("tr")) {
                    hegiraDate = hegiraDate
                            .replace(res.getString(R.string.base_muharrem), res.getString(R.string.muharrem))
                            .replace(res.getString(R.string.base_safer), res.getString(R.string.safer))
                            .replace(res.getString(R.string.base_rebiulevvel), res.getString(R.string.rebiulevvel))
                            .replace(res.getString(R.string.base_rebiulahir), res.getString(R.string.rebiulahir))
                            .replace(res.getString(R.string.base_cemaziyelevvel), res.getString(R.string.cemaziyelevvel))
                            .replace(res.getString(R.string.base_cemaziyelahir), res.getString(R.string.cemaziyelahir))
                            .replace(res.getString(R.string.base_recep), res.getString(R.string.recep))
                            .replace(res.getString(R.string.base_saban), res.getString(R.string.saban))
                            .replace(res.getString(R.string.base_ramazan), res.getString(R.string.ramazan))
                            .replace(res.getString(R.string.base_sevval), res.getString(R.string.sevval))
                            .replace(res.getString(R.string.base_zilkade), res.getString(R.string.zilkade))
                            .replace(res.getString(R.string.base_zilhicce), res.getString(R.string.zilhicce))
                    ;
                }

                holder.hegiraDate.setText(hegiraDate);
            } catch (ParseException e) {
                // A cell whose text fails to parse keeps its previous text and leaves the date
                // labels untouched on that pass; the loop goes on with the next cell.
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Finds the date labels and the TableRow of time cells once, when the row is inflated; binding
     * casts every child of that TableRow to TextView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView christianDate, hegiraDate;
        public TableRow times;

        public MyViewHolder(View view) {
            super(view);

            this.view = view;
            christianDate = (TextView) view.findViewById(R.id.praytimefragment_robototextview_christiandate);
            hegiraDate = (TextView) view.findViewById(R.id.praytimefragment_textview_hegiradate);
            times = (TableRow) view.findViewById(R.id.praytimefragment_tablerow_times);
        }
    }
}
