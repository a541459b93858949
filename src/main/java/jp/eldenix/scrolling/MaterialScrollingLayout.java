package jp.eldenix.scrolling;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import jp.eldenix.scrolling.behavior.ScrollBehavior;

/**
 * A FrameLayout that follows the scroll of its RecyclerView child and lets each added behaviour
 * move its target view.
 */
public class MaterialScrollingLayout extends FrameLayout {

    private final Map<View, ScrollBehavior> behaviors = new HashMap<>();

    public MaterialScrollingLayout(Context context) {
        super(context);
    }

    public MaterialScrollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialScrollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The offset is exact while the first row is on screen, which is when
                        // the targets above the list are visible.
                        int scrollY = recyclerView.computeVerticalScrollOffset();
                        for (Map.Entry<View, ScrollBehavior> entry : behaviors.entrySet()) {
                            entry.getValue().onScrolled(entry.getKey(), scrollY, dy);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adding again for the same target replaces its behaviour.
     */
    public void addBehavior(View target, ScrollBehavior behavior) {
        behaviors.put(target, behavior);
    }
}
