package com.garlaza.infinity;

import android.content.DialogInterface;

class GamesDeleteListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;
    final int code;

    GamesDeleteListener(GamesActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Yes to the rationale requests the storage permission with the code given at
        // construction: 1 for import, 2 for export.
        activity.requestStoragePermission(code);
        dialog.cancel();
    }
}
