// Stand-in for the Play services interface of the same name: a file that opens for reading or writing.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class DriveFile {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Fails when the client is not connected or the file is gone; the listener is not called. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        if (!client.isConnected()) return new PendingResult<>(new DriveApi.DriveContentsResult(DriveApi.NOT_CONNECTED, null));
        if (!id.file.isFile()) return new PendingResult<>(new DriveApi.DriveContentsResult(DriveApi.FAILED, null));
        return new PendingResult<>(new DriveApi.DriveContentsResult(
                com.google.android.gms.common.api.Status.SUCCESS, new DriveContents(id.file, mode)));
    }
}
