/*
 * Dialog button handler holding an ImportActivity whose click cancels the dialog and performs no
 * other action.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class ImportDismissListener implements DialogInterface.OnClickListener {
    final ImportActivity activity;

    ImportDismissListener(ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
