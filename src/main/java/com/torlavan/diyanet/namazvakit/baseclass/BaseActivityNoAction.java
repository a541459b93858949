/*
 * Base activity that locks phones to portrait while tablets may rotate freely, applies
 * AppThemeNoActionDark when the light-theme preference is false, and opens a Flurry analytics
 * session on each start and closes it on each stop.
 */
package com.torlavan.diyanet.namazvakit.baseclass;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.AppConstants;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;

public class BaseActivityNoAction extends AppCompatActivity {

    /**
     * Filled from resources in onCreate before super.onCreate, so subclasses can read them once
     * their own super call returns.
     */
    public boolean isTablet = false;
    public boolean isLargeTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isLargeTablet = getResources().getBoolean(R.bool.isLargeTablet);

        if (isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (PrefManager.getThemeLight(this) == false){
            this.setTheme(R.style.AppThemeNoActionDark);
        }

        // The theme is set before super.onCreate so that the window is built with it.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, AppConstants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
