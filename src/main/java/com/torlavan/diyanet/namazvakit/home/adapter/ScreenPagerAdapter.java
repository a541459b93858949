package com.torlavan.diyanet.namazvakit.home.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.torlavan.diyanet.namazvakit.home.ScreenFragment;
import com.torlavan.diyanet.namazvakit.model.Screen;

import java.util.ArrayList;

/**
 * One ScreenFragment per saved location. The list is the caller's own, so after it changes
 * notifyDataSetChanged rebuilds every page.
 */
public class ScreenPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Screen> screens;

    public ScreenPagerAdapter(FragmentManager fm, ArrayList<Screen> screens) {
        super(fm);
        this.screens = screens;
    }

    @Override
    public Fragment getItem(int position) {
        return ScreenFragment.newInstance(screens.get(position), position == screens.size() - 1);
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    /**
     * Screens are inserted and removed at any index, so no page keeps its position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
