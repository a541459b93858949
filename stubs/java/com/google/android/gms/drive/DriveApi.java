// Stand-in for the Play services interface of the same name: new contents and the app folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {
    /** The status of every call made through a client that is not connected. */
    static final Status NOT_CONNECTED = new Status(17);
    static final Status FAILED = new Status(8);

    DriveApi() {
    }

    public static final class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static final class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    /** Empty contents, not yet tied to a file; DriveFolder.createFile writes them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(client.isConnected()
                ? new DriveContentsResult(Status.SUCCESS, new DriveContents(null, DriveFile.MODE_WRITE_ONLY))
                : new DriveContentsResult(NOT_CONNECTED, null));
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive_appfolder"));
    }
}
