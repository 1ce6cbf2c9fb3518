package com.garlaza.infinity;

import android.content.DialogInterface;

class MainResetListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Confirming starts the purchase flow, then closes the dialog.
        activity.startPurchase();
        dialog.cancel();
    }
}
