package com.garlaza.infinity;

import android.content.DialogInterface;

/**
 * Imports a game built from the given cells
 */
class GamesImportListener implements DialogInterface.OnClickListener {
    final GamesActivity activity;
    final Cell[][][] cells;

    GamesImportListener(GamesActivity activity, Cell[][][] cells) {
        this.activity = activity;
        this.cells = cells;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Encodes the cells, imports the result, then refreshes the pool so it reflects the import
        // before the dialog closes.
        activity.importFile(activity.store.encode(cells));
        activity.refreshPool();
        dialog.cancel();
    }
}
