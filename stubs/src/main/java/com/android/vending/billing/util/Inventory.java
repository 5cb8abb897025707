// Stand-in for the in-app billing helper's Inventory (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Products and purchases of a query; the stand-in store never sells, so it holds no purchase. */
public class Inventory {
    private final List<SkuDetails> products = new ArrayList<>();

    /**
     * Always empty, unlike the sample's list.
     */
    public List<Purchase> getAllPurchases() {
        return Collections.emptyList();
    }

    public List<SkuDetails> getAllProducts() {
        return products;
    }

    void addSkuDetails(SkuDetails details) {
        products.add(details);
    }
}
