// Stand-in for the in-app billing helper's SkuDetails (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from its store JSON. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrency;
    private final String title;
    private final String description;
    private final String json;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getmPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getmPriceCurrency() {
        return priceCurrency;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getJson() {
        return json;
    }
}
