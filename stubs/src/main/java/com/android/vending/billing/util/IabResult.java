// Stand-in for the in-app billing helper's IabResult (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

/** Outcome of a billing operation: a billing response code and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Unlike the sample, no response description appended.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
