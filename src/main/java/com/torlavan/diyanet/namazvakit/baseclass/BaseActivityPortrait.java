/*
 * Base activity that forces portrait on every device, tablets included, applies the dark theme
 * when the light-theme preference is false, and runs a Flurry analytics session from each start to
 * stop.
 */
package com.torlavan.diyanet.namazvakit.baseclass;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.AppConstants;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;

public class BaseActivityPortrait extends AppCompatActivity {

    /**
     * Still filled in onCreate although orientation here ignores them, so subclasses can read them
     * after super.onCreate.
     */
    public boolean isTablet = false;
    public boolean isLargeTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isLargeTablet = getResources().getBoolean(R.bool.isLargeTablet);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (PrefManager.getThemeLight(this) == false){
            this.setTheme(R.style.AppThemeDark);
        }

        // The theme is set first so that the window is created with it.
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
