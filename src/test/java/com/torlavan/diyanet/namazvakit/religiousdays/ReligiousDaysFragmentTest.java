package com.torlavan.diyanet.namazvakit.religiousdays;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torlavan.diyanet.namazvakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReligiousDaysFragmentTest {

    @Test
    public void opensOnThisYearAndTogglesItsCalendar() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        ReligiousDaysFragment fragment = new ReligiousDaysFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        TabLayout.Tab shown = tabs.getTabAt(tabs.getSelectedTabPosition());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), shown.getText());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.item_calendar));
        View calendar = activity.findViewById(R.id.calendarLayout);
        assertEquals(View.VISIBLE, calendar.getVisibility());
    }
}
