package com.quatalia.farmxtension.util;

import android.app.Dialog;
import android.content.Context;

/**
 * One shared progress dialog: a screen shows it while it works and closes it when done, also from
 * another screen (a picker) than the one that opened it.
 */
public final class ProgressDialogTask {

    private static Dialog sDialog;

    private ProgressDialogTask() {
    }

    /** Shows the progress dialog with the message (the title is shown before it); replaces a shown one. */
    public static void showDialog(Context context, String title, String message) {
        dismisDialog();
        sDialog = DialogFactory.createProgressDialog(context, title + "\n" + message, false);
        sDialog.show();
    }

    /** Closes the shared dialog when one is shown; does nothing otherwise. */
    public static void dismisDialog() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // its window is already gone with the screen that opened it
            }
            sDialog = null;
        }
    }
}
