/*
 * Dialog button handler holding a MainActivity; a click only cancels the dialog that owns the
 * button.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
