package com.valratro.aqa.domain;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Products and owned purchases known from the store, each keyed by SKU. Adding an entry for a SKU
 * that is already present replaces it.
 */
public class Inventory {

    /**
     * One entry per SKU in each map; iteration order is not defined.
     */
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public void addSkuDetails(SkuDetails skuDetails) {
        skuMap.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * Adding a purchase again for the same SKU replaces the earlier one.
     */
    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    /**
     * Null when the SKU is unknown.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * Forgets the purchase of this SKU, e.g. once it has been consumed.
     */
    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    public Collection<SkuDetails> getAllProducts() {
        // A live view of the map: later additions show up in it, and removing through it removes
        // the product.
        return skuMap.values();
    }

    @Override
    public String toString() {
        return "Inventory{" +
                "products=" + skuMap.values() +
                ", purchases=" + purchaseMap.values() +
                '}';
    }
}
