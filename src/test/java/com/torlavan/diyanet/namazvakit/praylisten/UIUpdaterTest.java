/*
 * Checks that an updater built with a task and an interval in milliseconds runs the task
 * repeatedly on the main looper once started, and never again once stopped. The clock is advanced
 * with Robolectric's paused looper, so no real time passes.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIUpdaterTest {

    private int runs;

    @Test
    public void runsEveryIntervalUntilStopped() {
        UIUpdater updater = new UIUpdater(() -> runs++, 1000);
        updater.startUpdates();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // With a 1000 ms interval, 2500 ms of idling gives three runs, at 0, 1000 and 2000 ms, so
        // the first run happens at start.
        assertEquals(3, runs);

        updater.stopUpdates();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The further 5000 ms would add five runs if the updater were still posting.
        assertEquals(3, runs);
    }
}
