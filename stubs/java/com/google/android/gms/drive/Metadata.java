// Stand-in for the Play services class of the same name: a listed file's title and id.
package com.google.android.gms.drive;

import java.io.File;

public final class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
