package com.garlaza.infinity;

import android.content.DialogInterface;

class ImportOverwriteListener implements DialogInterface.OnClickListener {
    final ImportActivity activity;
    final String name;

    ImportOverwriteListener(ImportActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Delete first asks again through the delete dialog for the same name.
        activity.showDeleteDialog(name);
        dialog.cancel();
    }
}
