// Stand-in for the in-app billing helper's Base64 (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

/** Base64 encoding, through java.util.Base64. */
public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
