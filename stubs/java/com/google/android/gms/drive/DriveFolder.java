// Stand-in for the Play services interface of the same name: a folder whose files can be listed and created.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveFolder {
    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public static final class DriveFileResult {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    /** The folder's files, by title. */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        List<Metadata> children = new ArrayList<>();
        File[] files = client.isConnected() ? dir.listFiles() : null;
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isFile()) children.add(new Metadata(f));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(
                client.isConnected() ? Status.SUCCESS : DriveApi.NOT_CONNECTED, new MetadataBuffer(children)));
    }

    /** Writes the contents (or nothing) under the change set's title; a file of that title is replaced. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        if (!client.isConnected()) return new PendingResult<>(new DriveFileResult(DriveApi.NOT_CONNECTED, null));
        if (changeSet == null || changeSet.title == null) return new PendingResult<>(new DriveFileResult(DriveApi.FAILED, null));
        // Titles act as unique names: a second file with the same title overwrites the first.
        // Drive itself allows duplicate titles and always adds a new file.
        File file = new File(dir, changeSet.title);
        boolean ok = (dir.isDirectory() || dir.mkdirs()) && DriveContents.write(file, contents == null ? new byte[0] : contents.written());
        return new PendingResult<>(ok ? new DriveFileResult(Status.SUCCESS, new DriveFile(new DriveId(file)))
                : new DriveFileResult(DriveApi.FAILED, null));
    }
}
