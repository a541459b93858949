/*
 * Shifts a view upward as content scrolls, dividing the scroll offset by a fixed rate so the view
 * moves slower than the content.
 */
package jp.eldenix.scrolling.behavior;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * {@link ScrollBehavior} which move elements with parallax.
 */
public class ParallaxBehavior extends ScrollBehavior {

    private final float parallaxRate;

    public ParallaxBehavior() {
        this(1.5f);
    }

    public ParallaxBehavior(float parallaxRate) {
        this.parallaxRate = parallaxRate;
    }

    @Override
    protected void computeTranslation(View target, int scrollY, int dy) {
        // With the default rate of 1.5, a scrollY of 300 gives a translation of -200.
        ViewCompat.setTranslationY(target, -scrollY / parallaxRate);
    }
}
