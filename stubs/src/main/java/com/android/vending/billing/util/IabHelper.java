// Stand-in for the in-app billing helper IabHelper (Google Play billing sample util package, not served
// by Maven Central). It answers unpaid: setup succeeds, inventories list the products of the catalogue
// file billing-catalogue.json and never a purchase, and every purchase flow ends with nothing bought.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import roboguice.util.Ln;

/**
 * Billing helper without a store: nothing can be bought through it, so it never reports a purchase.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String CATALOGUE = "/billing-catalogue.json";

    private boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Debug logging of the helper; this one logs through Ln anyway. */
    public void enableDebugLogging(boolean enable) {
    }

    /** Sets the helper up; the listener gets an OK result at once. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        Ln.d("startSetup() - start");
        // The sample throws when already set up and answers once its service binds; this allows
        // repeats and answers at once.
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        Ln.d("startSetup() - stop");
    }

    /** True once set up and until disposed. */
    public boolean isReady() {
        return setupDone;
    }

    /**
     * Ends the purchase flow at once with ITEM_UNAVAILABLE and no purchase: the item cannot be bought.
     *
     * @throws IllegalStateException when the helper is not set up or disposed
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        Ln.d("launchPurchaseFlow(sku: %s) - start", sku);
        checkReady("launchPurchaseFlow");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item " + sku), null);
        Ln.d("launchPurchaseFlow() - stop");
    }

    /** No purchase flow ever waits for an activity result, so the result is never this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Runs queryInventory and hands its result or error to the listener. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            // Runs on the caller's thread; the sample queries on a background thread and posts the
            // result.
            inventory = queryInventory(querySkuDetails, moreSkus);
        } catch (IabException e) {
            result = e.getResult();
        }
        listener.onQueryInventoryFinished(result, inventory);
    }

    /**
     * Returns an inventory without purchases; with querySkuDetails it holds the catalogue details of
     * those of moreSkus the catalogue lists.
     *
     * @throws IllegalStateException when the helper is not set up or disposed
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Ln.d("queryInventory(%s) - start", moreSkus);
        checkReady("queryInventory");
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            try (InputStream in = IabHelper.class.getResourceAsStream(CATALOGUE)) {
                JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                    if (moreSkus.contains(details.getSku())) {
                        inventory.addSkuDetails(details);
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error reading the product catalogue: " + e));
            }
        }
        Ln.d("queryInventory() - stop");
        return inventory;
    }

    /**
     * Nothing was sold, so there is nothing to consume.
     *
     * @throws IabException always, with ITEM_NOT_OWNED
     */
    public void consume(Purchase itemInfo) throws IabException {
        checkReady("consume");
        throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + itemInfo.getSku()));
    }

    /** Releases the helper; it must be set up again before further use. */
    public void dispose() {
        // The sample refuses all further use once disposed; here startSetup works again.
        setupDone = false;
    }

    private void checkReady(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Callback for the end of startSetup. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Callback for the end of queryInventoryAsync. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Callback for the end of a purchase flow. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
