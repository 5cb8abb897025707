/*
 * Adapts the IabHelper billing library to PaymentService. Each call is forwarded to a
 * caller-supplied IabHelper, and the translate overloads convert library results, inventories, SKU
 * details and purchases to and from the app's domain types. Callers get a helper from
 * getIabHelper, start it with startIabHelperSetup, then launch purchases, forward activity
 * results, and query or consume. Purchase callbacks pass through one shared connector whose
 * listener is replaced on each launch. In the blocking calls, an IabException is rethrown as a
 * PaymentException carrying the library's response code and message.
 */
package com.valratro.aqa.services.impl;

import android.app.Activity;
import android.content.Intent;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.valratro.aqa.services.PaymentException;
import com.valratro.aqa.services.PaymentService;
import com.valratro.utils.network.Const;
import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.SkuDetails;
import com.google.inject.Singleton;

import java.util.List;

import org.json.JSONException;

import roboguice.util.Ln;

@Singleton
public class GooglePaymentServiceImpl implements PaymentService {

    public static final String PROVIDER = "GOOGLE";

    /**
     * Key handed to every helper that getIabHelper creates.
     */
    private String publicKey = Const.PUBLIC_KEY;
    /**
     * Single connector reused across launches; it holds only the listener from the most recent
     * launchPurchaseFlow call.
     */
    protected OnPurchaseFinishedListenerConnector purchaseFinishedListener = new OnPurchaseFinishedListenerConnector();


    public void startSetup() {
        Ln.d("startSetup() - start");
        Ln.d("startSetup() - stop");
    }

    public IabHelper getIabHelper() {
        // A new helper is built on every call, and the caller keeps it. The async queryInventory
        // does nothing until setup has made it ready.
        IabHelper mHelper = new IabHelper(MyApplication.getInstance(), publicKey);
        // debug logging stays disabled
        mHelper.enableDebugLogging(false);
        return mHelper;
    }

    public void startIabHelperSetup(IabHelper mHelper, OnSetupFinishedListener onSetupFinishedListener) {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A null listener is allowed; setup then completes without notifying anyone.
                if (onSetupFinishedListener != null) {
                    onSetupFinishedListener.OnSetupFinished(translate(result));
                }
            }
          });
    }

    public void launchPurchaseFlow(IabHelper mHelper, Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener mPurchaseFinishedListener) {
        Ln.d("launchPurchaseFlow(sku: %s) - start", sku);
        // The listener is stored before the flow starts so the connector can forward the library's
        // result to it.
        this.purchaseFinishedListener.setListener(mPurchaseFinishedListener);
        mHelper.launchPurchaseFlow(act, sku, requestCode, purchaseFinishedListener);
        Ln.d("launchPurchaseFlow() - stop");
    }

    public boolean handleActivityResult(IabHelper mHelper, int requestCode, int resultCode, Intent data) {
        boolean result = false;
        Ln.d("handleActivityResult() - start");
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // Returns whatever the helper reports, and false when no helper is given.
            result = mHelper.handleActivityResult(requestCode, resultCode, data);
            Ln.d("handleActivityResult() - stop");
        }
        else Ln.d("handleActivityResult() - stop");
        return result;
    }

    public void queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // When the helper is null or not ready, the listener is never called and only a log line
        // is written.
        if (mHelper != null && mHelper.isReady()) {
            mHelper.queryInventoryAsync(querySkuDetails, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Both result and inventory are converted; a null library inventory reaches
                    // the listener as null.
                    listener.onQueryInventoryFinished(translate(result), translate(inv));
                }
            });
        } else Ln.d("IAB helper not setup");
    }

    @Override
    public com.valratro.aqa.domain.Inventory queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus) {
        Ln.d("queryInventory() - start");
        try {
            // Runs on the calling thread. A failure becomes a PaymentException whose result keeps
            // the library's response code and message.
            Inventory inv = mHelper.queryInventory(querySkuDetails, moreSkus);
            com.valratro.aqa.domain.Inventory result = translate(inv);
            Ln.d("queryInventory() - stop");
            return result;
        } catch (IabException e) {
            IabResult errorResult = e.getResult();
            PaymentServiceResult packed = new PaymentServiceResult(errorResult.getResponse(), errorResult.getMessage());
            throw new PaymentException(packed);
        }
    }

    @Override
    public void consume(IabHelper mHelper, Purchase item) {
        Ln.d("consume(%s) - start", item + "");
        // Rebuilt as a library purchase from item type, receipt JSON and signature before
        // consuming.
        com.android.vending.billing.util.Purchase googlePurchase = translate(item);
        try {
            mHelper.consume(googlePurchase);
            // The app-wide inventory is updated only after the library consume succeeds; on
            // failure the purchase stays and a PaymentException is thrown.
            MyApplication.getInventory().erasePurchase(item.getSku());
        } catch (IabException e) {
            IabResult errorResult = e.getResult();
            PaymentServiceResult packed = new PaymentServiceResult(errorResult.getResponse(), errorResult.getMessage());
            throw new PaymentException(packed);
        }
        Ln.d("consume() - stop");
    }

    /**
     * Copies every purchase and product into a new domain Inventory; null input yields null rather
     * than an empty inventory.
     */
    public com.valratro.aqa.domain.Inventory translate(com.android.vending.billing.util.Inventory googleInventory) {
        com.valratro.aqa.domain.Inventory result = null;
        if (googleInventory != null) {
            result = new com.valratro.aqa.domain.Inventory();
            for (com.android.vending.billing.util.Purchase purchase : googleInventory.getAllPurchases()) {
                result.addPurchase(translate(purchase));
            }
            for (SkuDetails skuDetails : googleInventory.getAllProducts()) {
                result.addSkuDetails(translate(skuDetails));
            }
        }
        return result;
    }

    /**
     * Field-by-field copy including price in micros, currency and raw JSON; null in gives null
     * out.
     */
    public com.valratro.aqa.domain.SkuDetails translate(SkuDetails googleSkuDetails) {
        com.valratro.aqa.domain.SkuDetails result = null;
        if (googleSkuDetails != null)
            result = new com.valratro.aqa.domain.SkuDetails(googleSkuDetails.getSku(), googleSkuDetails.getType(), googleSkuDetails.getPrice(),
                googleSkuDetails.getTitle(), googleSkuDetails.getDescription(), googleSkuDetails.getmPriceAmountMicros(),
                googleSkuDetails.getmPriceCurrency(), googleSkuDetails.getJson());
        return result;
    }

    /**
     * The library constructor reads the stored receipt text; its JSONException is rethrown
     * unchecked.
     */
    public com.android.vending.billing.util.Purchase translate(Purchase purchase) {
        com.android.vending.billing.util.Purchase result = null;
        try {
            if (purchase != null)
                result = new com.android.vending.billing.util.Purchase(purchase.getItemType(), purchase.getReceipt(), purchase.getSignature());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * The library's order ID becomes the transaction, and the original JSON is kept as receipt
     * along with its Base64 encoding, in the same argument order FakePaymentServiceImpl uses.
     */
    public Purchase translate(com.android.vending.billing.util.Purchase googlePurchase) {
        Purchase result = null;
        if (googlePurchase != null) {
            String receipt = googlePurchase.getOriginalJson();
            String receiptEnc = Base64.encode(receipt.getBytes());
            result = new Purchase(googlePurchase.getItemType(), PROVIDER, googlePurchase.getOrderId(), receipt,
                    receiptEnc, googlePurchase.getSignature(), googlePurchase.getSku());
        }
        return result;
    }

    /**
     * Only the response code and message carry over.
     */
    public PaymentServiceResult translate(IabResult googleResult) {
        PaymentServiceResult result = null;
        if (googleResult != null)
            result = new PaymentServiceResult(googleResult.getResponse(), googleResult.getMessage());
        return result;
    }

    /**
     * Bridges the library's purchase callback to the domain listener, converting both result and
     * purchase.
     */
    class OnPurchaseFinishedListenerConnector implements IabHelper.OnIabPurchaseFinishedListener {
        PaymentService.OnPurchaseFinishedListener listener;

        public void setListener(PaymentService.OnPurchaseFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, com.android.vending.billing.util.Purchase purchase) {
            // Relies on setListener having been called first, which launchPurchaseFlow does before
            // starting the flow.
            listener.onPurchaseFinished(translate(result), translate(purchase));
        }
    }
}
