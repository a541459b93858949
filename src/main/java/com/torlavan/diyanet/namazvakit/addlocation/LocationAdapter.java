package com.torlavan.diyanet.namazvakit.addlocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one level of AddLocationActivity, showing the English names when the app language is
 * "en". The activity's list is shown as it is, including later changes to it, and is never
 * changed here: a filter shows a narrowed copy, so a tapped row is found in the activity's list
 * through getItem.
 */
abstract class LocationAdapter<T> extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final int resource;
    private final boolean english;
    final ArrayList<T> list;
    private List<T> shown;

    LocationAdapter(Context context, int resource, ArrayList<T> list) {
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        english = context.getResources().getConfiguration().locale.getLanguage().equals("en");
        this.list = list;
        shown = list;
    }

    abstract String getName(T item);

    abstract String getNameEN(T item);

    private String getText(T item) {
        return english ? getNameEN(item) : getName(item);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        ((TextView) view).setText(getText(getItem(position)));
        return view;
    }

    /**
     * The query is expected already folded with StringUtil.clearTurkishChars; a row matches when
     * its folded name contains it. An empty query shows the whole list again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<T> matches = new ArrayList<>();
                for (T item : list) {
                    if (StringUtil.clearTurkishChars(getText(item)).contains(query)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shown = query == null || query.length() == 0 ? list : (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
