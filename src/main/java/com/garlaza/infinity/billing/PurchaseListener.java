/*
 * Callback through which BillingHelper.launchPurchaseFlow reports a finished purchase attempt.
 */
package com.garlaza.infinity.billing;

/**
 * Receives the end of a purchase flow; the purchase is null when it failed.
 */
public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
