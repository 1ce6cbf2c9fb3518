package com.garlaza.infinity;

import com.garlaza.infinity.billing.BillingResult;
import com.garlaza.infinity.billing.OnIabSetupFinishedListener;

/**
 * The inventory is queried only when setup succeeded and billing is still set on the activity.
 */
class MainBillingSetupListener implements OnIabSetupFinishedListener {
    final MainActivity activity;

    MainBillingSetupListener(MainActivity activity) {
        this.activity = activity;
    }

    // Called when in-app billing setup has finished
    // On success the inventory is queried
    @Override
    public void onSetupFinished(BillingResult result) {
        // Failure clears noError and keeps the result text in errorMessage; nothing is queried
        // afterwards.
        if (!result.isSuccess()) {
            activity.noError = false;
            activity.errorMessage = "Problem setting up in-app billing: " + result;
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billing == null) return;

        // Billing is set up. Now query the inventory.
        activity.billing.queryInventory(activity.billingListener);
    }
}
