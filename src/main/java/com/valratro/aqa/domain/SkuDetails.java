package com.valratro.aqa.domain;

/**
 * Store details of one product (SKU): its display price and the price as amount and currency.
 * Type, title, description and the raw JSON are accepted from the store but not kept.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    /**
     * Boxed, so an amount the store did not give stays null instead of becoming 0.
     */
    private final Long priceAmountMicros;
    private final String priceCurrency;

    public SkuDetails(String sku, String type, String price, String title, String description, Long priceAmountMicros,
                      String priceCurrency, String json) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrency = priceCurrency;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Display price as the store formats it, e.g. "2.69€".
     */
    public String getPrice() {
        return price;
    }

    /**
     * Price in currency units (micros / 1,000,000), e.g. 2690000 micros gives 2.69; null when the
     * store gave no amount.
     */
    public Double getPriceAmount() {
        // Dividing by 1000000.0 keeps the fraction: 2690000 gives 2.69, where integer division
        // would give 2.
        return priceAmountMicros == null ? null : priceAmountMicros / 1000000.0;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    @Override
    public String toString() {
        return "SkuDetails{" +
                "sku='" + sku + '\'' +
                ", price='" + price + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrency='" + priceCurrency + '\'' +
                '}';
    }
}
