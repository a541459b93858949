package com.torlavan.diyanet.namazvakit.view.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved: a long press picks a row up, moving over other rows reports
 * onDrag and lifting the finger reports onDrop with the adapter positions. The list does not
 * reorder its adapter; the DropListener does.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    public interface DragListener {
        void onDrag(int from, int to);
    }

    private DropListener dropListener;
    private DragListener dragListener;

    /**
     * Position of the picked-up row, INVALID_POSITION while no drag runs; to is the row under the
     * finger.
     */
    private int from = INVALID_POSITION;
    private int to;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                from = to = position;
                view.setAlpha(0.5f);
                // Keeps scrolling parents from taking the moves of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (from == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION && position != to) {
                    to = position;
                    if (dragListener != null) {
                        dragListener.onDrag(from, to);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                int start = from;
                from = INVALID_POSITION;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && start != to && dropListener != null) {
                    dropListener.onDrop(start, to);
                }
                break;
        }
        return true;
    }
}
