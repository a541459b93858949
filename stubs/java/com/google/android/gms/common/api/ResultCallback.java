// Stand-in for the Play services interface of the same name: receives a PendingResult's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
