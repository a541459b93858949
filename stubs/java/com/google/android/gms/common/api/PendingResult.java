// Stand-in for the Play services class of the same name: a call's result, delivered on the main looper or awaited.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** The work behind it is already done when it is made; only the delivery is asynchronous. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Blocks no longer than the work took; for background threads, as with the real client. */
    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
