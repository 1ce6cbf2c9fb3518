/*
 * Receives the result of a purchase started by MainActivity.startPurchase and updates the
 * activity. It does nothing once billing has been disposed, reports failed or unverified purchases
 * as errors, and records membership when the member product is bought.
 */
package com.garlaza.infinity;

class MainPurchaseListener implements com.garlaza.infinity.billing.PurchaseListener {
    final MainActivity activity;
    MainPurchaseListener (MainActivity parent) {
        activity = parent;
    }
    @Override
    public void onPurchaseFinished(com.garlaza.infinity.billing.BillingResult result, com.garlaza.infinity.billing.Purchase purchase) {
        // onDestroy sets billing to null, so a result that arrives after disposal is ignored.
        if (activity.billing == null) {
            // if it's been disposed, bail
            return;
        }

        if (result.isFailure()) {
            activity.showError("Error purchasing: " + result);
            activity.setBusy(false);
        } else if (!activity.isAuthentic(purchase)) {
            activity.showError("Error purchasing. Authenticity verification failed.");
            activity.setBusy(false);
        } else if (purchase.getSku().equals("infinitymember")) {
            // bought the membership
            activity.showMessage("Thank you for joining the '2048-3D Infinity Players Guild'.");
            // setMemberState(true) stores flags 1 and today's date in prefs and saves them; a
            // successful purchase of any other product matches no branch.
            activity.setMemberState(true);
            activity.setBusy(false);
        }
    }
}
