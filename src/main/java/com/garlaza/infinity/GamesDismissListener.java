/*
 * Dialog button handler holding a GamesActivity whose click cancels the dialog and performs no
 * other action.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class GamesDismissListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;

    GamesDismissListener(GamesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
