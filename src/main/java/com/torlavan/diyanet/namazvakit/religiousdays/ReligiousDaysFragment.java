/*
 * Parses the religious-days asset into one list of days per year and gives each list its own page,
 * with the list's year as the tab title. On opening it selects the page for the current calendar
 * year. The adapter records the primary page in currentDeepFragment, and the calendar menu item
 * toggles that page's calendar view between visible and gone. The asset is read again on every
 * onCreateView, on the main thread.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One tab per year of religious_days/data.xml, opening on the current year; the menu item shows or
 * hides the shown year's calendar.
 */
public class ReligiousDaysFragment extends BaseFragment {

    private ReligiousDaysDeepFragment currentDeepFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_religious_days, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_religious_days);
        setHasOptionsMenu(true);

        // An empty result, as from an unreadable asset, leaves the pager with no pages and no year
        // to select.
        final ArrayList<ArrayList<ReligiousDayModel>> years = load(getActivity()).getModels();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ReligiousDaysDeepFragment.newInstance(years.get(position), yearOf(years.get(position)));
            }

            @Override
            public int getCount() {
                return years.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return String.valueOf(yearOf(years.get(position)));
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The pager calls setPrimaryItem each time it settles on a page, so the menu acts
                // on the page in view.
                currentDeepFragment = (ReligiousDaysDeepFragment) object;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Every year is checked. If the current year is missing, the pager stays on its first
        // page; if it appears twice, the later one wins.
        for (int i = 0; i < years.size(); i++) {
            if (yearOf(years.get(i)) == thisYear) {
                viewPager.setCurrentItem(i);
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_religious_days, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When no page is primary yet, or the page has not built its calendar view, the click
        // falls through to the base class.
        if (item.getItemId() == R.id.item_calendar && currentDeepFragment != null
                && currentDeepFragment.getCalendarLayout() != null) {
            View calendar = currentDeepFragment.getCalendarLayout();
            calendar.setVisibility(calendar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The entries' Gregorian year, which the data keeps in islamicYear. */
    private static int yearOf(ArrayList<ReligiousDayModel> days) {
        // Only the first entry is read, so each year's list must hold at least one day, and the
        // value must be a decimal integer or parseInt throws.
        return Integer.parseInt(days.get(0).islamicYear);
    }

    /**
     * Reads the asset's year elements in order. Texts come from the plain tags in Turkish and from
     * the "_en" tags otherwise; the date keeps Turkish month names, which the calendar parses. An
     * unreadable asset gives no years.
     */
    private static ReligiousDaysOfYearModel load(Context context) {
        // Every language other than Turkish, English included, reads the _en tags.
        String suffix = context.getResources().getConfiguration().locale.getLanguage().equals("tr") ? "" : "_en";
        ReligiousDaysOfYearModel result = new ReligiousDaysOfYearModel();
        ArrayList<ReligiousDayModel> days = null;
        ReligiousDayModel day = null;
        String year = null;
        try {
            InputStream in = context.getAssets().open("religious_days/data.xml");
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, "UTF-8");
            // getName is null for text events, but it is compared only once the event is known to
            // be a start or end tag.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                String tag = xpp.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (tag.equals("year")) {
                        // The year element's value attribute is copied onto each day inside it,
                        // and a fresh list for those days starts here.
                        year = xpp.getAttributeValue(null, "value");
                        days = new ArrayList<>();
                    } else if (tag.equals("day")) {
                        day = new ReligiousDayModel();
                        day.islamicYear = year;
                        day.gregorianYear = year;
                    } else if (tag.equals("date")) {
                        // nextText consumes the element's text and stops on its end tag, so the
                        // loop's next call moves past that tag and no END_TAG for date reaches the
                        // branch below.
                        day.gregorianDate = xpp.nextText().trim();
                    } else if (tag.equals("weekdays" + suffix)) {
                        day.daysOfWeek = xpp.nextText().trim();
                    } else if (tag.equals("hijri" + suffix)) {
                        day.islamicDate = xpp.nextText().trim();
                    } else if (tag.equals("title" + suffix)) {
                        day.title = xpp.nextText().trim();
                    } else if (tag.equals("description" + suffix)) {
                        day.description = xpp.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // A day is added when its end tag arrives, and the year's list joins the
                    // result when the year closes, so years and days keep the asset's order.
                    if (tag.equals("day")) {
                        days.add(day);
                    } else if (tag.equals("year")) {
                        result.add(days);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through discards the years already read and returns an empty model
            // rather than a partial one.
            return new ReligiousDaysOfYearModel();
        }
        return result;
    }
}
