/*
 * Dialog button handler that deletes the game named by its stored string, cancels the dialog, then
 * reloads the game list to reflect the deletion.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class ImportSaveAndLoadListener implements DialogInterface.OnClickListener {
    final ImportActivity activity;
    final String name;

    ImportSaveAndLoadListener(ImportActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.deleteGame(activity.extractName(name));
        dialog.cancel();
        activity.loadGameList();
    }
}
