/*
 * Checks that AppsFragment lists seven apps and that tapping the first one, whose app is not
 * installed under Robolectric, starts an activity aimed at that app's store page. The fragment is
 * hosted in a plain themed AppCompatActivity, and the started intent is read back from
 * Robolectric's shadow of the activity.
 */
package com.torlavan.diyanet.namazvakit.apps;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.torlavan.diyanet.namazvakit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    @Test
    public void missingAppOpensItsStorePage() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() builds the window, so the AppCompat views are created
        // with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        AppsFragment fragment = new AppsFragment();
        // commitNow() runs the transaction at once, so getView() below already returns the list.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = (ListView) fragment.getView();
        assertEquals(7, list.getAdapter().getCount());
        // A null view with position 0 and id 0 is enough to reach the list's item-click listener
        // for the first row.
        list.performItemClick(null, 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.torlavan.diyanetkuran", opened.getDataString());
    }
}
