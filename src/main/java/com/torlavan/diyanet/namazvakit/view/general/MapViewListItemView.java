/*
 * A vertical list row that inflates the segment_mecca_compass layout into itself and exposes its
 * drag handle and three text views through getters. Callers fill in or attach listeners to those
 * children; the view itself sets no text and handles no events.
 */
package com.torlavan.diyanet.namazvakit.view.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;

/**
 * The fields are set once in the constructor and the getters return those same instances, so
 * changes made through a getter show up directly in this row.
 */
public class MapViewListItemView extends LinearLayout {

    protected ImageView dragHandler;
    protected TextView meccaTitleTxt;
    protected TextView meccaDistanceTxt;
    protected TextView showMapTxt;

    /**
     * Instantiates a new widget
     *
     * @param context The context
     */
    public MapViewListItemView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new widget
     *
     * @param context The context
     * @param attrs   The attributes for the widget
     */
    public MapViewListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflate the layout for this view
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.segment_mecca_compass, this);

        // Each cast assumes the layout binds that id to that widget type; a different widget type
        // there would throw ClassCastException when the view is built.
        dragHandler = (ImageView) rootView.findViewById(R.id.meccaCompassDragHandler);
        meccaTitleTxt = (TextView) rootView.findViewById(R.id.meccaTitleTxt);
        meccaDistanceTxt = (TextView) rootView.findViewById(R.id.meccaDistanceTxt);
        showMapTxt = (TextView) rootView.findViewById(R.id.showMapTxt);

        setOrientation(LinearLayout.VERTICAL);
    }

    public View getDragHandler() {
        return dragHandler;
    }

    public TextView getMeccaTitleTxt() {
        return meccaTitleTxt;
    }

    public TextView getMeccaDistanceTxt() {
        return meccaDistanceTxt;
    }

    public TextView getShowMapTxt() {
        return showMapTxt;
    }
}
