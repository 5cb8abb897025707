package com.valratro.aqa.services;

import android.app.Activity;
import android.content.Intent;

import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.android.vending.billing.util.IabHelper;

import java.util.List;

/**
 * Billing abstraction. Listeners receive PaymentServiceResult, Inventory and Purchase from the
 * app's own domain types, so callers never depend on the billing library's result objects.
 * Implementations may return null from getIabHelper, so callers must tolerate a null helper.
 */
public interface PaymentService {

    public void startSetup();

    public IabHelper getIabHelper();

    public void startIabHelperSetup(IabHelper mHelper, OnSetupFinishedListener onIabSetupFinishedListener);

    public void launchPurchaseFlow(IabHelper mHelper, Activity act, String sku, int requestCode,
                                          OnPurchaseFinishedListener mPurchaseFinishedListener);

    /**
     * Returns true only when the helper consumed this activity result; otherwise the caller should
     * handle it itself.
     */
    public boolean handleActivityResult(IabHelper mHelper, int requestCode, int resultCode, Intent data);

    public void queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener);

    /**
     * Synchronous variant; it may block, so call it off the main thread.
     */
    public Inventory queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus);

    /**
     * After a successful consume, the purchase is dropped from the locally held inventory by its
     * SKU.
     */
    public void consume(IabHelper mHelper, Purchase item);

    /**
     * Callback for when an asynchronous inventory query is complete.
     */
    public interface QueryInventoryFinishedListener {
        /**
         * Called to notify that an inventory query operation completed.
         *
         * @param result    The difference between this callback's result value and IabHelper's is that this methods receives
         *                  the result in a neutral format. This serves system independence.
         * @param inventory The inventory that has been retrieved. This object reflects no particular billing system and can be transformed into other billing systems by the payment service.
         */
        public void onQueryInventoryFinished(PaymentServiceResult result, Inventory inventory);
    }

    /**
     * Callback for when a purchase is complete.
     */
    public interface OnPurchaseFinishedListener {
        /**
         * Called to notify that a purchase operation completed.
         *
         * @param result   The difference between this callback's result value and IabHelper's is that this methods receives
         *                 the result in a neutral format. This serves system independence.
         * @param purchase The purchase that has been retrieved. This object reflects no particular billing system and can be transformed into other billing systems by the payment service.
         */
        void onPurchaseFinished(PaymentServiceResult result, Purchase purchase);
    }

    /**
     * Callback for setup process. This listener's OnSetupFinished method is called
     * when the setup process is complete.
     */
    public interface OnSetupFinishedListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process. The difference between this callback's result value and IabHelper's is that this methods receives
         *               the result in a neutral format. This serves system independence.
         */
        public void OnSetupFinished(PaymentServiceResult result);
    }
}
