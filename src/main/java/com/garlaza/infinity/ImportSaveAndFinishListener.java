/*
 * Dialog button handler that imports the file under the name extracted from its stored string,
 * cancels the dialog, then finishes the activity.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class ImportSaveAndFinishListener implements DialogInterface.OnClickListener {
    final ImportActivity activity;
    final String name;

    ImportSaveAndFinishListener(ImportActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.importFile(activity.extractName(name));
        dialog.cancel();
        activity.finish();
    }
}
