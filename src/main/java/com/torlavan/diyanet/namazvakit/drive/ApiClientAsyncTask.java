package com.torlavan.diyanet.namazvakit.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * An AsyncTask with its own Drive client: doInBackground connects it, runs doInBackgroundConnected
 * and disconnects it again.
 *
 * If the connection fails, doInBackgroundConnected still runs. Its Drive calls then come back with
 * an unsuccessful status, and each subclass returns its own failure value (null text, or false).
 * Returning null here instead would break the subclasses that unbox a Boolean result.
 */
public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final GoogleApiClient mClient;

    public ApiClientAsyncTask(Context context) {
        mClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .build();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        ConnectionResult connection = mClient.blockingConnect();
        if (!connection.isSuccess()) {
            Log.e("GoogleDrive", "Drive connection failed: " + connection.getErrorCode());
        }
        try {
            return doInBackgroundConnected(params);
        } finally {
            mClient.disconnect();
        }
    }

    /** Runs on the background thread with the client connected; may block on await. */
    protected abstract Result doInBackgroundConnected(Params... params);

    protected GoogleApiClient getGoogleApiClient() {
        return mClient;
    }
}
