/*
 * Feeds a ViewPager one or two text pages for a prayer, chosen by the device language. When the
 * locale language is "tr", page 0 is the reading and page 1 the meaning; otherwise the only page
 * is the meaning. getItem, getCount and getPageTitle each check the locale on every call, so they
 * agree only if all three keep the same rule.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torlavan.diyanet.namazvakit.R;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private String reading;
    private String meaning;

    public DetailPagerAdapter(FragmentManager fm, Context context, String reading, String meaning) {
        super(fm);
        this.reading = reading;
        this.meaning = meaning;
        this.context = context;
    }

    @Override public Fragment getItem(int position) {

        // Page 1 exists only under "tr", so the outer false branch always gives the meaning.
        return position == 0 ? (context.getResources().getConfiguration().locale.getLanguage().equals("tr") ? DetailReadingFragment.newInstance(reading)
                : DetailMeaningFragment.newInstance(meaning))
                : (DetailMeaningFragment.newInstance(meaning));
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);
    }

    @Override public int getCount() {

        // Two pages for "tr" (reading, then meaning), one page for any other language.
        return (context.getResources().getConfiguration().locale.getLanguage().equals("tr") ? 2 : 1);
    }

    @Override public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping the old fragments.
        return POSITION_NONE;
    }

    @Override public CharSequence getPageTitle(int position) {

        // Titles follow the same rule as getItem: page 0 is titled reading only under "tr".
        return position == 0 ? (context.getResources().getConfiguration().locale.getLanguage().equals("tr") ? context.getResources()
                .getString(R.string.title_reading)
                : context.getResources().getString(R.string.title_meaning))
                : (context.getResources().getString(R.string.title_meaning));
    }
}
