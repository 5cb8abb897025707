// Stand-in for the in-app billing helper's IabException (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

/** A failed billing operation; carries its IabResult. */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
