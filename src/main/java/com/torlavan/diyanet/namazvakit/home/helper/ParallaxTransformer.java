package com.torlavan.diyanet.namazvakit.home.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation of the location pager. DEPTH keeps the page leaving to the right in place while
 * it fades and shrinks, so the next page seems to come out from behind it.
 */
public class ParallaxTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;

    private final TransformType type;

    public ParallaxTransformer(TransformType type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        if (type == TransformType.DEPTH && position > 0 && position < 1) {
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }

    /**
     * Page widths are read on every call, so after a rotation there is nothing to recompute; the
     * caller reselects the current page to run the transform again.
     */
    public void setOrientationChange() {
    }
}
