/*
 * Builds a list of days starting today, one per count, each with the same fixed times and both
 * date fields set to that day's date. It then inserts a screen with those days through DBHelper
 * and returns the same Screen, so callers can alter its days and write them back.
 */
package com.torlavan.diyanet.namazvakit.sqlite;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Test fixture: stores a manual screen with days from today on through DBHelper.
 */
public class SavedScreens {

    public static Screen save(Context context, int objId, String county, int order, int dayCount) {
        ArrayList<Day> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // A dayCount of 0 stores a screen with no days.
        for (int i = 0; i < dayCount; i++) {
            String date = format.format(calendar.getTime());
            days.add(new Day("05:00:00", "06:30:00", "12:30:00", "15:45:00", "18:20:00", "19:50:00",
                    date, date, "06:30:00", "18:20:00", "", "", "", ""));
            // For example, a dayCount of 3 gives today, tomorrow and the day after.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Screen screen = new Screen();
        screen.setObjId(objId);
        screen.setOrder(order);
        // The county name given here is what PrayerTimeServiceTest expects as the notification
        // title.
        screen.setCountyInfo(new CountyInfo(objId, 0, county, 0, 0, "City", "Country"));
        screen.setListDays(days);
        new DBHelper(context).insertScreen(screen);
        return screen;
    }
}
