/*
 * Pairs a response code with a message; isFailure is the negation of isSuccess, and toString
 * appends the code, so a call made before setup prints "Billing is not set up. (response 6)".
 */
package com.garlaza.infinity.billing;

/**
 * The outcome of a billing call: the billing service's response code and a message. Response 0
 * is success, any other code a failure.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() { return response == 0; }

    public boolean isFailure() { return !isSuccess(); }

    public String getMessage() { return message; }

    @Override
    public String toString() { return message + " (response " + response + ")"; }
}
