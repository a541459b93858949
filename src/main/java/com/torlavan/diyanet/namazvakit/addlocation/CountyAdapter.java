/*
 * Supplies LocationAdapter with a county's Turkish and English names, so the shared base can show,
 * and filter by, whichever one the app language selects.
 */
package com.torlavan.diyanet.namazvakit.addlocation;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.model.County;

import java.util.ArrayList;

/**
 * County or town rows of AddLocationActivity.
 */
public class CountyAdapter extends LocationAdapter<County> {

    public CountyAdapter(Context context, int resource, ArrayList<County> counties) {
        super(context, resource, counties);
    }

    @Override
    String getName(County item) {
        return item.getName();
    }

    @Override
    String getNameEN(County item) {
        return item.getNameEN();
    }
}
