/*
 * Builds the lists for a screen-editing view from seven fixed screen entries, ids 0 to 6, each
 * titled from a string resource. getAddedScreens turns the id order stored in PrefManager under a
 * screen name into models. getDeletedScreens returns the entries missing from a given list, and
 * getScreen is the single id-to-model mapping both rely on.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.ScreenEditModel;

import java.util.ArrayList;

public class ScreenEditHelper {

    /**
     * Keeps the stored order. A stored id outside 0 to 6 becomes a null entry in the result.
     */
    public static ArrayList<ScreenEditModel> getAddedScreens(Context context, String screenName) {

        ArrayList<ScreenEditModel> returnList = new ArrayList<>();

        ArrayList<Integer> orders = PrefManager.getOrderList(context, screenName);

        for (int i = 0; i < orders.size(); i++) {

            returnList.add(getScreen(context, orders.get(i)));

        }

        return returnList;

    }

    /**
     * Returns every known screen whose id is not in addedScreens, preserving getAllScreens order.
     * Removes at most one match per item, so duplicates in addedScreens remove only one entry each.
     */
    public static ArrayList<ScreenEditModel> getDeletedScreens(Context context, ArrayList<ScreenEditModel> addedScreens) {

        // getAllScreens builds a fresh list on each call, so removing entries from it affects no
        // other caller.
        ArrayList<ScreenEditModel> allScreens = getAllScreens(context);

        for(int i = 0; i < addedScreens.size(); i++){

            ScreenEditModel item = addedScreens.get(i);

            for(int m = 0; m < allScreens.size(); m++){

                // A null item in addedScreens throws on getId and is skipped by the catch.
                try{

                    if(allScreens.get(m).getId() == item.getId()){

                        // Removing an entry shifts later entries left, so the break ends the scan
                        // before m is used again and moves on to the next added item. Example:
                        // added ids [2, 5] leave [0, 1, 3, 4, 6].
                        allScreens.remove(m);
                        break;

                    }

                }catch(Exception ignored){}
            }

        }

        return allScreens;

    }

    /**
     * Ids 0 to 6.
     */
    public static ArrayList<ScreenEditModel> getAllScreens(Context context) {

        ArrayList<ScreenEditModel> returnList = new ArrayList<>();

        returnList.add(getScreen(context, 0));
        returnList.add(getScreen(context, 1));
        returnList.add(getScreen(context, 2));
        returnList.add(getScreen(context, 3));
        returnList.add(getScreen(context, 4));
        returnList.add(getScreen(context, 5));
        returnList.add(getScreen(context, 6));

        return returnList;

    }

    /**
     * Returns null for any id without a case.
     */
    public static ScreenEditModel getScreen(Context context, int index) {

        // Each model's id equals its case value, and getDeletedScreens compares on that id.
        ScreenEditModel returnModel = null;

        switch (index) {

            case 0:
                returnModel = new ScreenEditModel(0, context.getString(R.string.an_verses));
                break;
            case 1:
                returnModel = new ScreenEditModel(1, context.getString(R.string.an_hadith));
                break;
            case 2:
                returnModel = new ScreenEditModel(2, context.getString(R.string.an_invocation));
                break;
            case 3:
                returnModel = new ScreenEditModel(3, context.getString(R.string.shortcuts));
                break;
            case 4:
                returnModel = new ScreenEditModel(4, context.getString(R.string.subtitle_sunandmoon));
                break;
            case 5:
                returnModel = new ScreenEditModel(5, context.getString(R.string.subtitle_timeofmeccaanddirection));
                break;
            case 6:
                returnModel = new ScreenEditModel(6, context.getString(R.string.distance_to_mecca_title));
                break;
        }

        return returnModel;

    }

}
