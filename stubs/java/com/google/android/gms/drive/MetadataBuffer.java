// Stand-in for the Play services class of the same name: the list of a folder's children.
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
    }
}
