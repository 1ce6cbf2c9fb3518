/*
 * Checked exception that carries a BillingResult; every constructor leads to the last one, which
 * passes the result's message to Exception and stores the result for getResult.
 */
package com.garlaza.infinity.billing;

/**
 * Exception that carries a billing result
 */
public class IabException extends Exception {
    BillingResult result;

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public IabException(BillingResult billingResult) {
        // Builds the exception with a null cause.
        this(billingResult, null);
    }

    public IabException(BillingResult billingResult, Exception cause) {
        super(billingResult.getMessage(), cause);
        result = billingResult;
    }

    public BillingResult getResult() { return result; }
}
