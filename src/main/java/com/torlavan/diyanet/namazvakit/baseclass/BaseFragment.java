/*
 * Base fragment that stores the resource-defined tablet flags in onCreate, so subclasses can
 * branch on screen size after calling super.onCreate.
 */
package com.torlavan.diyanet.namazvakit.baseclass;

import android.app.Fragment;
import android.os.Bundle;

import com.torlavan.diyanet.namazvakit.R;

public class BaseFragment extends Fragment {

    public boolean isTablet = false;
    public boolean isLargeTablet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isLargeTablet = getResources().getBoolean(R.bool.isLargeTablet);

        super.onCreate(savedInstanceState);
    }
}
