/*
 * Tests the religious-days screen. One test opens it from the drawer with a saved location,
 * switches to a year's tab and opens its calendar. It then taps dates and checks that the scroll
 * view jumps to the matching row, then opens that row's detail activity. The other test hosts a
 * single fragment directly, to check that day 1 is not matched to day 11. The tap helper clicks a
 * day cell inside the calendar's currently shown month page, as a user would, and then drains the
 * main looper so the click's effects are applied before the assertions.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReligiousDaysFragmentTest {

    @Test
    public void opensOnThisYearAndTappedDatesScrollToTheirRowsWhichOpenTheirDetail() {
        // Saves a location so the screen has data. The last argument is passed as the helpers take
        // it.
        SavedScreens.save(RuntimeEnvironment.getApplication(), 9541, "FATIH", 0, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_religious_days, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        // The two tabs are two years; the second tab is the 2027 page the rest of the test looks
        // up.
        assertEquals(2, tabs.getTabCount());
        // Opens on this year's tab; in a year the data does not cover, the first tab stays shown.
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(thisYear.equals(tabs.getTabAt(1).getText()) ? 1 : 0, tabs.getSelectedTabPosition());

        // Selects the second tab explicitly, because the tab selected at open depends on the
        // current year.
        tabs.getTabAt(1).select();
        // The toolbar's calendar item makes the calendar layout of the shown year's page visible.
        shadowOf(main).clickMenuItem(R.id.item_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        ReligiousDaysDeepFragment shown = null;
        // Several page fragments can be attached at once, so the one for 2027 is picked by its
        // "year" argument.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ReligiousDaysDeepFragment && fragment.getArguments().getInt("year") == 2027) {
                shown = (ReligiousDaysDeepFragment) fragment;
            }
        }
        assertEquals(View.VISIBLE, shown.getCalendarLayout().getVisibility());
        View page = shown.getView();
        MaterialCalendarView calendar = (MaterialCalendarView) page.findViewById(R.id.calendarView);
        NestedScrollView scroll = (NestedScrollView) page.findViewById(R.id.nestedScrollView);
        // A tapped row's scroll target is the calendar's height plus the row index times the row
        // height, both read from the app's dimensions.
        int top = (int) main.getResources().getDimension(R.dimen.religious_calendar_height);
        int row = (int) main.getResources().getDimension(R.dimen.religious_item_height);

        // CalendarDay months here are zero-based, so 2 is March, matching "5 Mart" in the detail
        // below. 9 March is row 4: 4 * row below the calendar.
        tap(calendar, 2027, 2, "9");
        assertEquals(top + 4 * row, scroll.getScrollY());
        // Moving to 100 first shows that the next tap scrolls to an absolute position, not by an
        // offset from where the view is. 5 March is row 3, so the target is top + 3 * row.
        scroll.scrollTo(0, 100);
        tap(calendar, 2027, 2, "5");
        assertEquals(top + 3 * row, scroll.getScrollY());
        View fifthOfMarch = ((RecyclerView) page.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(3).itemView;
        // The tapped date's row shows its divider layout.
        assertEquals(View.VISIBLE, fifthOfMarch.findViewById(R.id.dividerLayout).getVisibility());
        calendar.setCurrentDate(CalendarDay.from(2027, 11, 1));
        // December 2027 (month 11) is the last month the calendar can move to, so the calendar
        // ends with its page's year.
        assertFalse(calendar.canGoForward());

        // Clicking the row starts the detail activity; it is then built from that started intent
        // so its extras reach it.
        fifthOfMarch.performClick();
        ReligiousDayDetailActivity detail = Robolectric.buildActivity(ReligiousDayDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Night of Power", detail.getSupportActionBar().getTitle());
        // The Gregorian field holds the stored date and the weekday on two lines.
        assertEquals("5 Mart\nFriday", ((TextView) detail.findViewById(R.id.gregorian)).getText().toString());
    }

    @Test
    public void dayOnePicksItsOwnRowNotDayEleven() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<ReligiousDayModel> days = new ArrayList<>();
        for (String date : new String[]{"11 Nisan", "1 Nisan"}) {
            ReligiousDayModel day = new ReligiousDayModel();
            day.gregorianDate = date;
            day.daysOfWeek = "";
            day.islamicYear = "2030";
            days.add(day);
        }
        ReligiousDaysDeepFragment fragment = ReligiousDaysDeepFragment.newInstance(days, 2030);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Without the toolbar menu nothing shows the calendar, so its layout is made visible by
        // hand before tapping.
        fragment.getCalendarLayout().setVisibility(View.VISIBLE);

        // Month 3 is April when counted from zero, the month "Nisan" names.
        tap((MaterialCalendarView) fragment.getView().findViewById(R.id.calendarView), 2030, 3, "1");
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dividerLayout).getVisibility());
    }

    /** Shows the month and taps the day in it, as the user does. */
    private static void tap(MaterialCalendarView calendar, int year, int month, String day) {
        // Passing false sets the month without animation, so the pager settles on it after a
        // single idle.
        calendar.setCurrentDate(CalendarDay.from(year, month, 1), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The calendar's last child is the month pager; its children are month pages, and
        // off-screen neighbours may be among them.
        ViewPager pager = (ViewPager) calendar.getChildAt(calendar.getChildCount() - 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup shown = (ViewGroup) pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is the one on screen.
            // The others are skipped by ending the inner loop at once.
            for (int j = 0; shown.getLeft() == pager.getScrollX() && j < shown.getChildCount(); j++) {
                View view = shown.getChildAt(j);
                // Day cells are CheckedTextViews, and disabled ones are skipped, so only an
                // enabled cell whose text is exactly the day is clicked.
                if (view instanceof CheckedTextView && view.isEnabled() && ((TextView) view).getText().toString().equals(day)) {
                    view.performClick();
                }
            }
        }
        // Drains the work the click posted, such as scrolling and row updates, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
