/*
 * Checks that one run of WidgetUpdaterServiceSecond starts the seconds counter widget's
 * UpdateService while that widget is marked active.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.Application;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdaterServiceSecondTest {

    @Test
    public void tickRedrawsPlacedSecondsWidget() {
        Application app = RuntimeEnvironment.getApplication();
        PrefManager.setWidgetPrayerCounterSecondsActive(app, true);

        // Runs a single start command, the way one tick would.
        Robolectric.buildService(WidgetUpdaterServiceSecond.class).create().startCommand(0, 1);

        assertEquals(WidgetPrayerCounterSeconds.UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
