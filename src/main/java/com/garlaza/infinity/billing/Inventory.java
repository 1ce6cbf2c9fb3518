/*
 * BillingHelper fills the package-private purchases map directly; the map is keyed by sku, so each
 * sku holds one Purchase.
 */
package com.garlaza.infinity.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store holds for this app, by sku.
 */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Returns null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
