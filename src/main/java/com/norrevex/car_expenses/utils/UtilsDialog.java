/*
 * Shows a titled message in a platform AlertDialog whose single OK button only dismisses it, since
 * its listener is null.
 */
package com.norrevex.car_expenses.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message dialogs.
 */
public class UtilsDialog {

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
