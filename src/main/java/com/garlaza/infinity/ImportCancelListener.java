/*
 * Dialog button handler holding an ImportActivity; a click only cancels the dialog that owns the
 * button.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener {
    final ImportActivity activity;

    ImportCancelListener(ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
