/*
 * Builds a fresh AlertDialog on every call and shows it at once; the button text comes from
 * R.string.ok, and a CancelDialogListener handles its click.
 */
package com.garlaza.infinity;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Information dialogs: a title, a message and one button that closes the dialog.
 */
final class Dialogs {
    static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new CancelDialogListener())
                .create()
                .show();
    }
}
