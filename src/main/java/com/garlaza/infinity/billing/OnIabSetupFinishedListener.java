/*
 * Callback through which BillingHelper.startSetup reports whether the service connected.
 */
package com.garlaza.infinity.billing;

public interface OnIabSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
