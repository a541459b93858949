package com.torlavan.diyanet.namazvakit.addlocation;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.model.Country;

import java.util.ArrayList;

/**
 * Country rows of AddLocationActivity.
 */
public class CountryAdapter extends LocationAdapter<Country> {

    public CountryAdapter(Context context, int resource, ArrayList<Country> countries) {
        super(context, resource, countries);
    }

    @Override
    String getName(Country item) {
        return item.getName();
    }

    @Override
    String getNameEN(Country item) {
        return item.getNameEN();
    }

    /**
     * Index of Turkey (country id 2) in the list, or 0 when it is missing, so the result is
     * always a valid index.
     */
    public int getTurkeyPosition() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getID() == 2) {
                return i;
            }
        }
        return 0;
    }
}
