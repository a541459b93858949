/*
 * Holds one shared DialogCreator built with the first Context given to with(), and offers a static
 * long Snackbar whose message text is white.
 */
package com.torlavan.diyanet.namazvakit.util;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;

public class DialogCreator {

    private Context context;
    private static DialogCreator dialogCreator = null;

    public static DialogCreator with(Context context) {

        // Later calls return the first instance and ignore the Context passed in.
        if (dialogCreator == null) {

            dialogCreator = new DialogCreator(context);

            return dialogCreator;

        } else {

            return dialogCreator;

        }

    }

    public DialogCreator(Context context) {

        this.context = context;

    }

    public static void showPermissionSnackbar(View view, String message) {

        try {

            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();

            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);

            textView.setTextColor(Color.WHITE);

            snackbar.show();

        } catch (Exception e) {

            // Any failure, such as no snackbar_text view being found, is only logged and no
            // Snackbar shows.
            e.printStackTrace();

        }

    }
}
