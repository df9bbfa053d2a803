/*
 * Shows a dialog whose title carries the given message, with a single OK button that only
 * dismisses it.
 */
package com.zenvevia.yzd.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

public class AlertHelper {

    public static void alert(Context context, String message) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

}
