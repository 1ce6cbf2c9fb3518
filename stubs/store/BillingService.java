/*
 * Its static state outlives each test until reset is called, and purchases returns a copy, so
 * changes made by callers never reach the store.
 */
package store;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here. It answers
 * unpaid: setup succeeds while the service is available, no purchase is owned, and every purchase
 * flow ends unpaid. Only a test's own call records a purchase or takes the service away.
 */
public final class BillingService {
    public static final int OK = 0;
    public static final int UNPAID = 1;
    public static final int UNAVAILABLE = 3;

    private static boolean available = true;
    private static final Map<String, String> purchases = new HashMap<String, String>();

    private BillingService() {
    }

    /** A test's call: the store holds a purchase of sku with that developer payload. */
    public static void recordPurchase(String sku, String payload) {
        purchases.put(sku, payload);
    }

    /** A test's call: the service can or can't be reached. */
    public static void setAvailable(boolean reachable) {
        available = reachable;
    }

    /** A test's call: back to a reachable service with no purchase. */
    public static void reset() {
        purchases.clear();
        available = true;
    }

    public static int connect() {
        return available ? OK : UNAVAILABLE;
    }

    /** The owned purchases, sku to payload, or null when the service can't be reached. */
    public static Map<String, String> purchases() {
        return available ? new HashMap<String, String>(purchases) : null;
    }

    /** Nothing can be paid here, so every purchase ends unpaid. */
    public static int buy(String sku, String payload) {
        return available ? UNPAID : UNAVAILABLE;
    }
}
