/*
 * Collects religious-day lists, one entry per add call, in insertion order. getModels returns the
 * internal list itself, so changes made through it alter this object.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import java.util.ArrayList;

public class ReligiousDaysOfYearModel {
    private ArrayList<ArrayList<ReligiousDayModel>> model;

    public ReligiousDaysOfYearModel() {
        model = new ArrayList<>();
    }

    public void add(ArrayList<ReligiousDayModel> modelList) {
        model.add(modelList);
    }

    public ArrayList<ArrayList<ReligiousDayModel>> getModels() {
        return model;
    }
}
