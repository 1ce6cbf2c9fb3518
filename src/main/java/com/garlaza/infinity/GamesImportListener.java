package com.garlaza.infinity;

import android.content.DialogInterface;

/**
 * Overwrites the existing export file with the given cells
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
        // Writes the cells over the export file and shows its path, then refreshes the pool before
        // the dialog closes.
        activity.showExportDialog(activity.store.exportState(cells));
        activity.refreshPool();
        dialog.cancel();
    }
}
