package com.torlavan.diyanet.namazvakit.praylisten;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread at once and then every interval milliseconds, from startUpdates
 * until stopUpdates.
 */
public class UIUpdater {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeater;

    public UIUpdater(final Runnable task, final long intervalMillis) {
        repeater = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, intervalMillis);
            }
        };
    }

    public void startUpdates() {
        handler.removeCallbacks(repeater);
        handler.post(repeater);
    }

    public void stopUpdates() {
        handler.removeCallbacks(repeater);
    }
}
