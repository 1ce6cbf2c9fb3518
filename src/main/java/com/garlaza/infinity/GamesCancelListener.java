/*
 * Dialog button handler holding a GamesActivity; a click only cancels the dialog that owns the
 * button.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class GamesCancelListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;

    GamesCancelListener(GamesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
