/*
 * Callback through which BillingHelper.queryInventory reports its outcome.
 */
package com.garlaza.infinity.billing;

/**
 * Receives the inventory; it is null when the query failed.
 */
public interface BillingListener {
    void onInventoryQueried(BillingResult result, Inventory inventory);
}
