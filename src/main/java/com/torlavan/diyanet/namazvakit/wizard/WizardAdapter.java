/*
 * Supplies the five pages of a walkthrough pager. For positions 0 to 4, getItem builds a new
 * WizardFragment and gives it a Bundle holding a drawable id, a title string and a description
 * string, with both strings resolved through the stored Context. getCount fixes the total at 5,
 * and getLastPageIndex gives the final position so callers can tell when the last page is showing.
 * Both numbers are hardcoded, so they must stay in step with the switch cases.
 */
package com.torlavan.diyanet.namazvakit.wizard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.torlavan.diyanet.namazvakit.R;

public class WizardAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to resolve the string resources for each page's title and description.
     */
    private final Context mContext;

    public WizardAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Starts as null, so any position outside 0 to 4 falls through the switch and returns null
        // to the pager.
        Fragment tempFragment = null;
        Bundle tempBundle = new Bundle();
        switch (position) {
            case 0:
                tempBundle.putInt(WizardFragment.TAG_IMAGERESOURCEID, R.drawable.walk1_home);
                // Strings are resolved when the page is created, so the fragment receives plain
                // text rather than resource ids.
                tempBundle.putString(WizardFragment.TAG_TITLE, getContext().getResources().getString(R.string.w1_title));
                tempBundle.putString(WizardFragment.TAG_INFO, getContext().getResources().getString(R.string.w1_desc));
                tempFragment = WizardFragment.getInstance(tempBundle);
                break;
            case 1:
                tempBundle.putInt(WizardFragment.TAG_IMAGERESOURCEID, R.drawable.walk2_edit_locations);
                tempBundle.putString(WizardFragment.TAG_TITLE, getContext().getResources().getString(R.string.w2_title));
                tempBundle.putString(WizardFragment.TAG_INFO, getContext().getResources().getString(R.string.w2_desc));
                tempFragment = WizardFragment.getInstance(tempBundle);
                break;
            case 2:
                tempBundle.putInt(WizardFragment.TAG_IMAGERESOURCEID, R.drawable.walk3_alarms);
                tempBundle.putString(WizardFragment.TAG_TITLE, getContext().getResources().getString(R.string.w3_title));
                tempBundle.putString(WizardFragment.TAG_INFO, getContext().getResources().getString(R.string.w3_desc));
                tempFragment = WizardFragment.getInstance(tempBundle);
                break;
            case 3:
                tempBundle.putInt(WizardFragment.TAG_IMAGERESOURCEID, R.drawable.walk4_mosques_);
                tempBundle.putString(WizardFragment.TAG_TITLE, getContext().getResources().getString(R.string.w4_title));
                tempBundle.putString(WizardFragment.TAG_INFO, getContext().getResources().getString(R.string.w4_desc));
                tempFragment = WizardFragment.getInstance(tempBundle);
                break;
            case 4:
                tempBundle.putInt(WizardFragment.TAG_IMAGERESOURCEID, R.drawable.walk5_compass);
                tempBundle.putString(WizardFragment.TAG_TITLE, getContext().getResources().getString(R.string.w5_title));
                tempBundle.putString(WizardFragment.TAG_INFO, getContext().getResources().getString(R.string.w5_desc));
                tempFragment = WizardFragment.getInstance(tempBundle);
                break;
        }
        return tempFragment;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // Must equal the number of switch cases in getItem; raising it without adding a case would
        // hand the pager a null fragment.
        return 5;
    }

    /**
     * Returns 4, one less than getCount, as the last page is at position 4.
     */
    public int getLastPageIndex() {
        // Not derived from getCount, so adding a page means changing both values.
        return 4;
    }


}
