package jp.eldenix.scrolling.behavior;

import android.view.View;

/**
 * Moves a target view as the list of a {@link jp.eldenix.scrolling.MaterialScrollingLayout}
 * scrolls.
 */
public abstract class ScrollBehavior {

    /**
     * Called by the layout on every scroll of its list.
     */
    public void onScrolled(View target, int scrollY, int dy) {
        computeTranslation(target, scrollY, dy);
    }

    /**
     * @param scrollY the list's total vertical scroll offset in pixels
     * @param dy      the change since the last call
     */
    protected abstract void computeTranslation(View target, int scrollY, int dy);
}
