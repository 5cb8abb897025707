/*
 * Routes purchases through a SKU map read from the assets file before handing them to the parent
 * Google payment service. startSetup fills the map first, and only then runs the parent setup.
 * launchPurchaseFlow saves the requested SKU in originalSku and swaps in the mapped SKU. If the
 * app inventory already holds that purchase, it rebuilds a billing-library Purchase and reports
 * success through the shared purchaseFinishedListener. translate writes originalSku into receipts
 * that arrive unsigned and signs them with a key loaded lazily from assets. Both queryInventory
 * variants add two fixed EUR SKU details, and consume sends mapped SKUs straight to the helper.
 */
package com.valratro.aqa.services.impl;

import android.app.Activity;
import android.content.res.AssetManager;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.valratro.aqa.domain.SkuDetails;
import com.valratro.aqa.services.PaymentException;
import com.valratro.aqa.services.PaymentService;
import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Security;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

import roboguice.util.Ln;

@Singleton
public class GoogleTestPaymentServiceImpl extends GooglePaymentServiceImpl {
    private static final String TRANS_PREFIX = "FakeGoogle";
    private static final String KEY_FILE = "privkey.der";
    private static final String SKU_MAP_FILE = "sku-map";
    /**
     * Display prices go with amounts in micro-units at 1,000,000 per unit, so 2690000 matches 2.69
     * and 1790000 matches 1.79.
     */
    private static final String EXPERT_PRICE = "2.69€";
    private static final String CURRENCY = "EUR";
    private static final Long EXPERT_PRICE_AMOUNT_MICRO=2690000L;

    private static final String RANDOM_PRICE = "1.79€";
    private static final Long RANDOM_PRICE_AMOUNT_MICRO=1790000L;
    /**
     * Response code 0 with no message; callbacks treat it as a successful result.
     */
    private final IabResult ResultOk = new IabResult(0, null);
    private final PaymentServiceResult AppResultOk = new PaymentServiceResult(0, null);

    @Inject
    AssetManager manager;

    /**
     * Holds the pre-mapping SKU from the most recent launchPurchaseFlow call; translate writes it
     * as productId into re-signed receipts.
     */
    String originalSku;

    /**
     * Filled on first use by getKey and reused afterwards.
     */
    private PrivateKey key;
    /**
     * Application SKU to mapped SKU, filled only by setupMapping.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    public void startSetup() {
        // The map must be filled before the parent setup runs, so that any purchase flow started
        // after setup sees the mappings.
        setupMapping();
        super.startSetup();
    }

    @Override
    public void launchPurchaseFlow(IabHelper helper, Activity activity, String sku,
                                   int rc, final OnPurchaseFinishedListener listener) {
        Ln.d("launchPurchaseFlow(sku: %s) - start", sku);
        originalSku = sku;
        // SKUs that are not mapped reach the parent unchanged.
        if (map.containsKey(sku)) {
            sku = map.get(sku);
            Inventory i = MyApplication.getInventory();
            // The inventory is looked up by the mapped SKU, not by originalSku.
            if (i.hasPurchase(sku)) {
                Purchase p = i.getPurchase(sku);
                Ln.d("We have purchase in inventory: "+p);
                // we will construct API Purchase object
                // that way we can use existing (slightly modified) logic
                // to verify
                purchaseFinishedListener.setListener(listener);
                com.android.vending.billing.util.Purchase purchase;
                try {
                    purchase = new com.android.vending.billing.util.Purchase(p.getItemType(),
                            p.getReceipt(), p.getSignature());
                } catch (JSONException e) {
                    Ln.e(e, "launchPurchaseFlow failed");
                    // this should not happen
                    throw new RuntimeException(e);
                }
                // Reports success directly without launching any purchase UI, so the listener sees
                // the owned purchase as if it had just been bought.
                purchaseFinishedListener.onIabPurchaseFinished(ResultOk, purchase);
                Ln.d("launchPurchaseFlow() - stop");
                return;
            }
        }
        // When the SKU was mapped, the parent receives the mapped value here.
        super.launchPurchaseFlow(helper, activity, sku, rc, listener);
        Ln.d("launchPurchaseFlow() - stop");
    }

    @Override
    public void queryInventory(IabHelper helper, final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        Ln.d("queryInventory() - start");
        super.queryInventory(helper, querySkuDetails, moreSkus, new QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(PaymentServiceResult result, Inventory inv) {
                // A null inventory from the parent is replaced so that the two fixed SKU details
                // are still delivered; the result passed on is always AppResultOk, whatever the
                // parent reported.
                if (inv == null) {
                    inv = new Inventory();
                }
                inv.addSkuDetails(new SkuDetails("question_selected", "", EXPERT_PRICE, "", "", EXPERT_PRICE_AMOUNT_MICRO, CURRENCY, ""));
                inv.addSkuDetails(new SkuDetails("question_random", "", RANDOM_PRICE, "", "", RANDOM_PRICE_AMOUNT_MICRO, CURRENCY, ""));
                listener.onQueryInventoryFinished(AppResultOk, inv);
            }
        });
        Ln.d("queryInventory() - stop");

    }

    @Override
    public Inventory queryInventory(IabHelper helper, boolean querySkuDetails, List<String> moreSkus) {
        Ln.d("queryInventory() - start");
        // The details are added to whatever inventory the parent returns, with no null check here.
        Inventory inv = super.queryInventory(helper, querySkuDetails, moreSkus);
        inv.addSkuDetails(new SkuDetails("question_selected", "", EXPERT_PRICE, "", "", EXPERT_PRICE_AMOUNT_MICRO, CURRENCY, ""));
        inv.addSkuDetails(new SkuDetails("question_random", "", RANDOM_PRICE, "", "", RANDOM_PRICE_AMOUNT_MICRO, CURRENCY, ""));
        Ln.d("queryInventory() - stop");
        return inv;
    }

    @Override
    public void consume(IabHelper helper, Purchase purchase) {
        Ln.d("consume(%s) - start", ""+purchase);
        // The check uses the purchase's own SKU as the map key.
        if (map.containsKey(purchase.getSku())) {
            // this is a mapped (test) purchase, consume it directly
            com.android.vending.billing.util.Purchase p = translate(purchase);
            try {
                helper.consume(p);
                Inventory inv = MyApplication.getInventory();
                // The purchase is erased only after helper.consume returns; when it throws, the
                // app inventory keeps the purchase.
                inv.erasePurchase(purchase.getSku());
            } catch (IabException e) {
                IabResult r = e.getResult();
                // The billing response code and message are carried over into the
                // application-level exception.
                throw new PaymentException(new PaymentServiceResult(r.getResponse(), r.getMessage()));
            }
        } else {
            super.consume(helper, purchase);
        }

        Ln.d("consume() - stop");

    }

    // setup sku mapping
    // this is used by testing process
    // each line maps an application sku to a google sku ("key:value"),
    // lines starting with '#' are ignored
    private void setupMapping() {
        Ln.d("setupMapping() - start");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(SKU_MAP_FILE)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    // Splitting on ':' or '#' also drops a trailing comment: "premium : g_sku #
                    // note" gives key "premium" and value "g_sku".
                    String[] line_split = line.split("[:#]");
                    String key = line_split[0].trim();
                    String value = line_split[1].trim();
                    if (!key.isEmpty() && !value.isEmpty()) {
                        Ln.d("Mapping %s to %s", key, value);
                        map.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            // A read failure keeps whatever mappings were already parsed, and setup continues.
            Ln.e(e, "setupMapping failed");
        }
        Ln.d("setupMapping() - stop");
    }

    @Override
    public Purchase translate(com.android.vending.billing.util.Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            String receipt = purchase.getOriginalJson();
            String transactionId = purchase.getOrderId();
            String signature = purchase.getSignature();

            // Only an empty signature triggers the rewrite; signed purchases keep their original
            // receipt, order id and signature.
            if (signature.isEmpty()) {

                // unsigned test purchase: rewrite the receipt and sign it locally
                transactionId = TRANS_PREFIX + UUID.randomUUID().toString();
                JsonNode json = mapper.readTree(receipt);
                ObjectNode node = (ObjectNode) json;
                long timestamp = (new Date()).getTime();
                node.put("orderId", transactionId);
                // purchaseTime is milliseconds since the epoch at the moment of translation.
                node.put("purchaseTime", timestamp);
                node.put("productId", originalSku);

                receipt = mapper.writeValueAsString(node);
                Ln.d("Modified receipt: " + receipt);
                // The signature covers this exact JSON string, so the receipt must not be
                // re-serialized after signing.
                signature = Security.sign(getKey(), receipt);
                Ln.d("Signature: " + signature);
            }

            // Encodes the receipt's bytes in the platform default charset.
            String base64Receipt = Base64.encode(receipt.getBytes());
            Purchase result = new Purchase(purchase.getItemType(), "GOOGLE", transactionId, receipt,
                    base64Receipt, signature, purchase.getSku());
            Ln.d("translate() - stop: " + result);
            return result;
        } catch (Exception e) {
            // Any JSON, signing or key-loading failure surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the key from the assets file on first call and caches it. The stream is closed in
     * finally even when parsing fails. On failure it throws an unchecked exception and key stays
     * null, so the next call tries again.
     */
    private PrivateKey getKey() {
        if (key == null) {
            InputStream is = null;
            try {
                is = manager.open(KEY_FILE);
                key = Security.getPrivateKey(is);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // NOP
                    }
                }
            }
        }
        return key;
    }

}
