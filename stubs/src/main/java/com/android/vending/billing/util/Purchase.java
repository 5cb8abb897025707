// Stand-in for the in-app billing helper's Purchase (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A store purchase, read from its receipt JSON. The stand-in helper never makes one. */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Only orderId and productId; the sample also reads token and state.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
