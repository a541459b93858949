package com.torlavan.diyanet.namazvakit.praytime;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayTimesFragmentTest {

    @Test
    public void showsATabPerSavedLocation() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        save(activity, 9541, "Kadikoy", 0);
        save(activity, 9206, "Cankaya", 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.setup();

        PrayTimesFragment fragment = new PrayTimesFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kadikoy", tabs.getTabAt(0).getText());
        assertEquals("Cankaya", tabs.getTabAt(1).getText());
    }

    /** Stores a location with today's times. */
    private static void save(AppCompatActivity activity, int objId, String county, int order) {
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        ArrayList<Day> days = new ArrayList<>();
        days.add(new Day("05:00:00", "06:30:00", "12:30:00", "15:45:00", "18:20:00", "19:50:00",
                today, today, "06:30:00", "18:20:00", "", "", "5 Recep 1447", ""));
        Screen screen = new Screen();
        screen.setObjId(objId);
        screen.setOrder(order);
        screen.setCountyInfo(new CountyInfo(objId, 0, county, 0, 0, "City", "Country"));
        screen.setListDays(days);
        new DBHelper(activity).insertScreen(screen);
    }
}
