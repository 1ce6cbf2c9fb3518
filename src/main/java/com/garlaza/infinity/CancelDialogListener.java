/*
 * Click listener for dialog buttons that cancels the dialog it is attached to, whichever button
 * was pressed.
 */
package com.garlaza.infinity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    @SuppressWarnings("UnusedParameters")
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
