package com.torlavan.diyanet.namazvakit.addlocation;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.City;

import java.util.ArrayList;

/**
 * City or state rows of AddLocationActivity. A resource of 0 means the default city row.
 */
public class CityAdapter extends LocationAdapter<City> {

    public CityAdapter(Context context, int resource, ArrayList<City> cities) {
        super(context, resource == 0 ? R.layout.item_city : resource, cities);
    }

    @Override
    String getName(City item) {
        return item.getName();
    }

    @Override
    String getNameEN(City item) {
        return item.getNameEN();
    }
}
