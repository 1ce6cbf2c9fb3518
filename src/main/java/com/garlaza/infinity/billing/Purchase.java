/*
 * Holds a sku and its payload; MainActivity accepts a purchase only when this payload matches the
 * app's own value.
 */
package com.garlaza.infinity.billing;

/**
 * One owned product, with the developer payload that was handed in when it was bought.
 */
public class Purchase {
    String sku;
    String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() { return sku; }

    public String getDeveloperPayload() { return developerPayload; }
}
