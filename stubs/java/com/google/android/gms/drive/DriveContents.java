// Stand-in for the Play services interface of the same name: an opened file's bytes, written back on commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Read-only contents hold the file's bytes as opened; write-only contents start empty and replace the file on commit. */
public final class DriveContents {
    private final File file;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] read;

    DriveContents(File file, int mode) {
        this.file = file;
        read = file != null && mode == DriveFile.MODE_READ_ONLY ? readAll(file) : new byte[0];
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(read);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    byte[] written() {
        return out.toByteArray();
    }

    /** The change set is not applied: the title stays. */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        if (!client.isConnected()) return new PendingResult<>(DriveApi.NOT_CONNECTED);
        return new PendingResult<>(file != null && write(file, written()) ? Status.SUCCESS : DriveApi.FAILED);
    }

    public void discard(GoogleApiClient client) {
        out.reset();
    }

    static boolean write(File file, byte[] bytes) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        } catch (IOException e) {
            // an unreadable file reads as empty
        }
        return bytes.toByteArray();
    }
}
