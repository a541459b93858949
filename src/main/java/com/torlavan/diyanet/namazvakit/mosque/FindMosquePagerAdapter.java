package com.torlavan.diyanet.namazvakit.mosque;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torlavan.diyanet.namazvakit.R;

import java.util.ArrayList;

/**
 * Two tabs: position 0 is the list and every other position is the map.
 */
public class FindMosquePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MosqueModel> mosques;
    private Context context;
    Fragment findMosqueMapFragment;

    public FindMosquePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<MosqueModel> mosques) {
        super(fragmentManager);
        this.mosques = mosques;
        this.context = context;
        // The map fragment is created once here and reused; instantiateItem swaps in the page the
        // pager actually shows (a restored one after a restore). The list fragment is built anew
        // on each getItem.
        findMosqueMapFragment = FindMosqueMapFragment.newInstance(mosques);
    }

    /**
     * The cast assumes the field holds a FindMosqueMapFragment, the one the pager shows.
     */
    public void changeMapType(int mapType){
        if(findMosqueMapFragment!=null){
            ((FindMosqueMapFragment)findMosqueMapFragment).changeMapType(mapType);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? FindMosqueListFragment.newInstance(mosques) : findMosqueMapFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       Object page = super.instantiateItem(container, position);
       if (position != 0) findMosqueMapFragment = (Fragment) page;
       return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.tab_list) : context.getString(R.string.tab_map);
    }
}
