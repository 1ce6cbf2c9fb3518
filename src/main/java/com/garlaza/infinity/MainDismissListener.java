/*
 * Dialog button handler holding a MainActivity whose click cancels the dialog and performs no
 * other action.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
