package com.garlaza.infinity;

import android.content.DialogInterface;

class GamesDeleteListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;
    final int index;

    GamesDeleteListener(GamesActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Deletion goes through the storage permission request, passing along the index given at
        // construction.
        activity.requestStoragePermission(index);
        dialog.cancel();
    }
}
