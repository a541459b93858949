/*
 * A TextView subclass whose three constructors pass straight through to TextView, so it behaves
 * exactly like a plain TextView.
 */
package com.torlavan.diyanet.namazvakit.view.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoCondensedTextView extends TextView {
    public RobotoCondensedTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public RobotoCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoCondensedTextView(Context context) {
        super(context);
    }
}
