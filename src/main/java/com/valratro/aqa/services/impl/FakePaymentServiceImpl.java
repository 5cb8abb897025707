/*
 * Payment service that needs no billing backend, run as a singleton. Purchases are built locally,
 * signed with a private key read from the app assets, and stored in one in-memory Inventory shared
 * by every call. launchPurchaseFlow creates a signed receipt and reports success synchronously.
 * queryInventory seeds two fixed products on first use and hands back that same Inventory, and
 * consume erases a purchase by SKU. The IabHelper arguments are ignored throughout.
 */
package com.valratro.aqa.services.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;

import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.valratro.aqa.domain.SkuDetails;
import com.valratro.aqa.services.PaymentService;
import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Security;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import roboguice.util.Ln;

@Singleton
public class FakePaymentServiceImpl implements PaymentService {

    /**
     * Provider tag written into every Purchase created here.
     */
    public static final String PROVIDER = "GOOGLE";

    private static final String TRANS_PREFIX = "FakeGoogle";
    private static final String EXPERT_PRICE = "2.69\u20ac";
    private static final String RANDOM_PRICE = "1.79\u20ac";
    private static final String CURRENCY = "EUR";

    /**
     * Prices in micro-units: 2.69 × 1,000,000 = 2,690,000, matching EXPERT_PRICE, and 1.79 gives
     * 1,790,000 for RANDOM_PRICE.
     */
    private static final Long EXPERT_PRICE_AMOUNT_MICRO = 2690000L;
    private static final Long RANDOM_PRICE_AMOUNT_MICRO = 1790000L;

    private static final String KEY_FILE = "privkey.der";

    @Inject
    AssetManager manager;

    /**
     * Shared success result with response code 0 and no message, passed to every listener callback
     * in this class.
     */
    private final PaymentServiceResult ResultOk = new PaymentServiceResult(0, null);

    /**
     * Loaded lazily by getKey and cached for the life of the instance.
     */
    private PrivateKey key;

    private final Inventory inventory = new Inventory();

    @Override
    public void startSetup() {
        Ln.d("startSetup() - start");
        Ln.d("startSetup() - stop");
    }

    @Override
    public IabHelper getIabHelper() {
        // Returns null, so callers receive no helper; no method in this class dereferences
        // mHelper.
        return null;
    }

    @Override
    public void startIabHelperSetup(IabHelper mHelper, OnSetupFinishedListener onIabSetupFinishedListener) {
        // nothing to set up for the fake service
    }

    @Override
    public void launchPurchaseFlow(IabHelper mHelper, Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener mPurchaseFinishedListener) {
        Ln.d("launchPurchaseFlow([sku: %s) - start", sku);
        // One random value serves as both order ID and purchase token: the prefix followed by a
        // UUID string.
        String transaction = TRANS_PREFIX + UUID.randomUUID().toString();
        Date purchaseTime = new Date();
        // Fills RECEIPT in order: orderId, productId, purchaseTime in milliseconds since the
        // epoch, then purchaseToken.
        String receipt = String.format(RECEIPT, transaction, sku, purchaseTime.getTime(), transaction);
        Ln.d("Receipt: " + receipt);
        PrivateKey k = getKey();
        // The signature covers the plain receipt text, while receiptEnc holds its Base64 form;
        // both are stored in the Purchase.
        String signature = Security.sign(k, receipt);
        Ln.d("Signature: " + signature);
        String receiptEnc = Base64.encode(receipt.getBytes());
        Purchase purchase = new Purchase("", PROVIDER, transaction, receipt, receiptEnc, signature, sku);
        inventory.addPurchase(purchase);
        // The listener runs on the caller's thread before this method returns and already sees the
        // purchase in the inventory. A null listener throws only after the purchase is stored.
        mPurchaseFinishedListener.onPurchaseFinished(ResultOk, purchase);
        Ln.d("launchPurchaseFlow() - stop");
    }

    private PrivateKey getKey() {
        // Only the first successful call opens the asset. Any failure, such as a missing file, is
        // rethrown unchecked and leaves key null, so the next call tries again.
        if (key == null) {
            InputStream keyIn = null;
            try {
                keyIn = manager.open(KEY_FILE);
                key = Security.getPrivateKey(keyIn);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return key;
    }

    @Override
    public boolean handleActivityResult(IabHelper mHelper, int requestCode, int resultCode, Intent data) {
        Ln.d("handleActivityResult()");
        Ln.e("we shouldn't be here");
        // Always returns false, because no purchase activity is ever started here.
        return false;
    }

    @Override
    public void queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Ln.d("queryInventory() - start");
        // Seeds the two products only while the product list is empty, so repeated queries add no
        // duplicates; querySkuDetails and moreSkus are ignored.
        if (inventory.getAllProducts().isEmpty()) {
            inventory.addSkuDetails(new SkuDetails("question_selected", "", EXPERT_PRICE, "", "", EXPERT_PRICE_AMOUNT_MICRO, CURRENCY, ""));
            inventory.addSkuDetails(new SkuDetails("question_random", "", RANDOM_PRICE, "", "", RANDOM_PRICE_AMOUNT_MICRO, CURRENCY, ""));
        }
        listener.onQueryInventoryFinished(ResultOk, inventory);
        Ln.d("queryInventory() - stop");
    }

    @Override
    public Inventory queryInventory(IabHelper mHelper, boolean querySkuDetails, List<String> moreSkus) {
        Ln.d("queryInventory() - start");
        if (inventory.getAllProducts().isEmpty()) {
            inventory.addSkuDetails(new SkuDetails("question_selected", "", EXPERT_PRICE, "", "", EXPERT_PRICE_AMOUNT_MICRO, CURRENCY, ""));
            inventory.addSkuDetails(new SkuDetails("question_random", "", RANDOM_PRICE, "", "", RANDOM_PRICE_AMOUNT_MICRO, CURRENCY, ""));
        }
        Ln.d("queryInventory() - stop");
        return inventory;
    }

    @Override
    public void consume(IabHelper mHelper, Purchase item) {
        Ln.d("consume() - start");
        // Removal is keyed by SKU alone, not by the purchase's transaction.
        inventory.erasePurchase(item.getSku());
        Ln.d("consume() - stop");
    }

    /**
     * Template for launchPurchaseFlow's receipt JSON: three %s and one %d, filled in that order,
     * with purchaseState fixed at 0.
     */
    static final String RECEIPT = "{" +
            "\"packageName\":\"com.alan.aqa\"," +
            "\"orderId\":\"%s\"," +
            "\"productId\":\"%s\"," +
            "\"developerPayload\":\"\"," +
            "\"purchaseTime\":%d," +
            "\"purchaseState\":0," +
            "\"purchaseToken\":\"%s\"" +
            "}";
}
