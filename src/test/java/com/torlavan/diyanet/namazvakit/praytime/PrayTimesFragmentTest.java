/*
 * Drives the app's monthly prayer-times screen from the navigation drawer over two locations
 * stored straight into the database. It then checks the location tabs, the day list and the first
 * row's contents. The private save helper builds each location's days around the current date, so
 * the assertions hold on any day the test runs. The locations must be saved before the activity is
 * built, because the screen reads the database when it opens.
 */
package com.torlavan.diyanet.namazvakit.praytime;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayTimesFragmentTest {

    @Test
    public void listsEachSavedLocationsDaysFromToday() {
        // The order argument decides tab position: order 0 becomes tab 0 and order 1 becomes tab
        // 1.
        save(9541, "Kadikoy", 0);
        save(9206, "Cankaya", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_monthly_times, 0);
        // Idling 400 ms of looper time lets the drawer action and any posted fragment work finish
        // before the views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kadikoy", tabs.getTabAt(0).getText());
        assertEquals("Cankaya", tabs.getTabAt(1).getText());

        RecyclerView days = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Eight days are saved, from yesterday to a week on, and the list starts at today, so
        // yesterday is dropped: 8 - 1 = 7 rows.
        assertEquals(7, days.getAdapter().getItemCount());
        View today = days.getChildAt(0);
        // The first row is today, shown as day and full month name in the default locale.
        assertEquals(new SimpleDateFormat("dd MMMM").format(new Date()),
                ((TextView) today.findViewById(R.id.praytimefragment_robototextview_christiandate)).getText().toString());
        // The stored hegira text "5 Recep 1447" is shown with the month in English and without the
        // year.
        assertEquals("5 Rajab", ((TextView) today.findViewById(R.id.praytimefragment_textview_hegiradate)).getText().toString());
        ViewGroup times = (ViewGroup) today.findViewById(R.id.praytimefragment_tablerow_times);
        // The times are stored with seconds, such as "05:00:00", and each cell shows only hours
        // and minutes, in stored order.
        String[] expected = {"05:00", "06:30", "12:30", "15:45", "18:20", "19:50"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) times.getChildAt(i)).getText().toString());
        }
    }

    /** Stores a location with the days from yesterday through a week on. */
    private static void save(int objId, String county, int order) {
        ArrayList<Day> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // Starting one day back puts yesterday in the data, which lets the assertions prove the
        // list skips past days.
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The calendar advances in the loop header, so the eight dates run from yesterday to seven
        // days after today.
        for (int i = 0; i < 8; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
            // Every day has the same fixed times, so the expected strings don't depend on the
            // date. The same formatted date fills two fields.
            days.add(new Day("05:00:00", "06:30:00", "12:30:00", "15:45:00", "18:20:00", "19:50:00",
                    date, date, "06:30:00", "18:20:00", "", "", "5 Recep 1447", ""));
        }
        Screen screen = new Screen();
        screen.setObjId(objId);
        screen.setOrder(order);
        screen.setCountyInfo(new CountyInfo(objId, 0, county, 0, 0, "City", "Country"));
        screen.setListDays(days);
        // Each insert adds one location row with its days. Calling save twice therefore gives two
        // tabs.
        new DBHelper(RuntimeEnvironment.getApplication()).insertScreen(screen);
    }
}
