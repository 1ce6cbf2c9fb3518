/*
 * Handles the reply to the billing inventory query: a failure records an error message on the main
 * activity, otherwise membership is set from whether an "infinitymember" purchase exists and the
 * busy state is cleared.
 */
package com.garlaza.infinity;

import com.garlaza.infinity.billing.BillingListener;
import com.garlaza.infinity.billing.BillingResult;
import com.garlaza.infinity.billing.Inventory;
import com.garlaza.infinity.billing.Purchase;

class MainInventoryListener implements BillingListener {
    final MainActivity activity;

    MainInventoryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        // Stops here if billing was cleared before the reply arrived.
        if (activity.billing == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            activity.noError = false;
            activity.errorMessage = "Failed to query inventory: " + result;
            return;
        }

        Purchase infinityMemberPurchase = inventory.getPurchase("infinitymember");
        activity.setMemberState(infinityMemberPurchase != null);
        activity.setBusy(false);
    }
}
