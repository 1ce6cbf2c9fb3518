/*
 * Wraps the static store.BillingService in the callback style of the app's billing listeners.
 * startSetup must run first: it records whether BillingService.connect returned OK, and until it
 * has, queryInventory and launchPurchaseFlow both fail with RESULT_ERROR. Failures travel as
 * IabException, whose BillingResult is handed to the listener in place of the success result,
 * together with a null inventory or purchase. dispose clears the setup flag, so later calls fail
 * the same way as before setup.
 */
package com.garlaza.infinity.billing;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import store.BillingService;

/**
 * Connects the app to the store's billing service: sets it up, lists the owned purchases and runs
 * a purchase. Each call reports through its listener before it returns.
 */
public class BillingHelper {
    /**
     * Response code for calls made before a successful setup; BillingResult treats any nonzero
     * code as a failure.
     */
    static final int RESULT_ERROR = 6;

    /** The app's key, kept as it was handed in. */
    String key;
    boolean setupDone = false;

    public BillingHelper(Context context, String key) {
        this.key = key;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        int response = BillingService.connect();
        setupDone = response == BillingService.OK;
        listener.onSetupFinished(new BillingResult(response,
                setupDone ? "Setup successful." : "Billing service unavailable."));
    }

    public void queryInventory(BillingListener listener) {
        BillingResult result = new BillingResult(BillingService.OK, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            inventory = loadInventory();
        } catch (IabException e) {
            result = e.getResult();
        }
        listener.onInventoryQueried(result, inventory);
    }

    private Inventory loadInventory() throws IabException {
        checkSetup();
        Map<String, String> owned = BillingService.purchases();
        // A null map from the service counts as the service being unavailable, while an empty map
        // gives an empty inventory.
        if (owned == null) {
            throw new IabException(BillingService.UNAVAILABLE, "Billing service unavailable.");
        }
        Inventory inventory = new Inventory();
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            // Each owned sku becomes a Purchase whose payload is the map's value for it.
            inventory.purchases.put(entry.getKey(), new Purchase(entry.getKey(), entry.getValue()));
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        BillingResult result = new BillingResult(BillingService.OK, "Purchase successful.");
        Purchase purchase = null;
        try {
            checkSetup();
            int response = BillingService.buy(sku, payload);
            if (response != BillingService.OK) {
                throw new IabException(response, "Purchase of " + sku + " was not paid.");
            }
            // The Purchase carries the payload the caller passed in, so the caller can match it
            // against its own value.
            purchase = new Purchase(sku, payload);
        } catch (IabException e) {
            result = e.getResult();
        }
        listener.onPurchaseFinished(result, purchase);
    }

    private void checkSetup() throws IabException {
        if (!setupDone) {
            throw new IabException(RESULT_ERROR, "Billing is not set up.");
        }
    }

    public void dispose() {
        setupDone = false;
    }
}
