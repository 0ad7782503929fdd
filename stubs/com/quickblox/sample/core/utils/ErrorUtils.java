/*
 * Stand-in for the QuickBlox sample helpers (com.quickblox.sample.core), which no registry serves:
 * written from the app's calls, with only the members that it calls.
 */
package com.quickblox.sample.core.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

/** An indefinite snackbar with an action. */
public class ErrorUtils {

    public static Snackbar showSnackbar(View view, int errorMessage, Exception e, int actionLabel,
                                        View.OnClickListener clickListener) {
        String text = view.getContext().getString(errorMessage);
        if (e != null && e.getMessage() != null) {
            text += ": " + e.getMessage();
        }
        return show(view, text, actionLabel, clickListener);
    }

    public static Snackbar showSnackbar(View view, int errorMessage, int actionLabel, View.OnClickListener clickListener) {
        return show(view, view.getContext().getString(errorMessage), actionLabel, clickListener);
    }

    private static Snackbar show(View view, String text, int actionLabel, View.OnClickListener clickListener) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionLabel, clickListener);
        snackbar.show();
        return snackbar;
    }
}
