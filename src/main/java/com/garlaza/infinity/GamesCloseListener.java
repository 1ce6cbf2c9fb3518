/*
 * Dialog button handler holding a GamesActivity; any click just cancels its dialog without
 * touching the activity.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class GamesCloseListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;

    GamesCloseListener(GamesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
