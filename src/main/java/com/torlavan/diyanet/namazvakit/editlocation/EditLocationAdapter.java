package com.torlavan.diyanet.namazvakit.editlocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.Screen;

import java.util.ArrayList;

/**
 * Rows of the stored screens with a check each; a check change is reported with the row, whose
 * tag is its Screen. Shows the caller's list, which the caller changes before notifying.
 */
public class EditLocationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Screen> screens;
    private EditLocationListener listener;

    /**
     * Checked screens, kept so recycled rows show the right state.
     */
    private ArrayList<Screen> checked = new ArrayList<>();

    public EditLocationAdapter(Context context, ArrayList<Screen> screens, EditLocationListener listener) {
        this.context = context;
        this.screens = screens;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public Object getItem(int position) {
        return screens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The fragment clears its selection whenever it notifies (after a drop or a delete), so the
     * rows come back unchecked.
     */
    @Override
    public void notifyDataSetChanged() {
        checked.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_edit_location, parent, false);
        final Screen screen = screens.get(position);
        row.setTag(screen);
        ((TextView) row.findViewById(R.id.locationTxt)).setText(
                screen.getCountyInfo().getCityName() + " - " + screen.getCountyInfo().getCountyName());

        CheckBox check = (CheckBox) row.findViewById(R.id.locationCheck);
        // Detached while the recycled row is reset, so the reset is not reported.
        check.setOnCheckedChangeListener(null);
        check.setChecked(checked.contains(screen));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked.add(screen);
                } else {
                    checked.remove(screen);
                }
                listener.onLocationToggle(row, isChecked);
            }
        });
        return row;
    }
}
