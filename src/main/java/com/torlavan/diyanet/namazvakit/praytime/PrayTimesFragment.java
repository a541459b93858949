/*
 * Shows a tab strip over a pager with one day-list page per saved location. The locations are read
 * from the database in a background task started from onCreateView. The pager gets its adapter,
 * and the tab strip is linked to it, only when that task returns, so the view is empty until then.
 * Each page is a PrayTimesDeepFragment built from its location, and its tab is titled with the
 * location's county name.
 */
package com.torlavan.diyanet.namazvakit.praytime;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import java.util.ArrayList;

/**
 * The saved locations' day lists, one tab per location in the stored order.
 */
public class PrayTimesFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pray_times, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_pray_times);
        setHasOptionsMenu(true);
        // The view is returned at once. viewPager and tabLayout are assigned above, before the
        // task starts, so they are set by the time onPostExecute fills them.
        new GetScreens().execute();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the items the previous screen left in the shared menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads the screens off the main thread; a locked database gives null and leaves no tabs.
     */
    private class GetScreens extends AsyncTask<Void, Void, ArrayList<Screen>> {
        @Override
        protected ArrayList<Screen> doInBackground(Void... voids) {
            return new DBHelper(getActivity()).getScreens();
        }

        @Override
        protected void onPostExecute(final ArrayList<Screen> screens) {
            // isAdded is false when the fragment has left its activity while the query ran, and
            // then there is no screen left to fill.
            if (screens == null || !isAdded()) {
                return;
            }
            // A state pager adapter keeps only the nearby pages' fragments alive and saves the
            // state of the others, which suits a page count that follows the stored locations.
            viewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return PrayTimesDeepFragment.newInstance(screens.get(position));
                }

                @Override
                public int getCount() {
                    return screens.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return screens.get(position).getCountyInfo().getCountyName();
                }
            });
            tabLayout.setupWithViewPager(viewPager);
            // Up to six locations do not fit side by side on a phone.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }
}
