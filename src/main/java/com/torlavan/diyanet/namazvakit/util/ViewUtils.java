package com.torlavan.diyanet.namazvakit.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Touch helpers for drag handles.
 */
public class ViewUtils {

    /**
     * Whether the point, in the coordinates of the view's parent, lies inside the view as it is
     * drawn, that is with its translation rounded to whole pixels.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        return x >= v.getLeft() + tx && x <= v.getRight() + tx
                && y >= v.getTop() + ty && y <= v.getBottom() + ty;
    }
}
