package com.valratro.aqa.services.impl;

import android.os.Parcel;

import com.valratro.aqa.AppTestBase;
import com.valratro.aqa.MyApplication;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.Purchase;
import com.valratro.aqa.services.PaymentService;
import com.android.vending.billing.util.IabHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The payment services list the two products at the catalogue prices, and nothing can be bought:
 * the store stand-in answers unpaid and no private key is made to sign a fake purchase.
 */
public class PaymentServicesTest extends AppTestBase {

    @Test
    public void servicesListProductsButSellNothing() {
        PaymentService google = inject(PaymentService.class);
        // In this setup the injected payment service is the Google implementation.
        assertEquals(GooglePaymentServiceImpl.class, google.getClass());
        listsProductsAndEndsUnpaid(google);
        // without the sku-map asset nothing is mapped, so purchases go to the store as they are
        GoogleTestPaymentServiceImpl test = inject(GoogleTestPaymentServiceImpl.class);
        // The test service has to be set up before it can list or buy.
        test.startSetup();
        listsProductsAndEndsUnpaid(test);

        // the emulator fake signs its purchases with privkey.der, which is not made: buying stays refused
        FakePaymentServiceImpl fake = inject(FakePaymentServiceImpl.class);
        assertPrices(fake.queryInventory(null, true, MyApplication.SKUS));
        List<Purchase> bought = new ArrayList<Purchase>();
        // The flow throws before its listener is called, so nothing is recorded as bought.
        assertThrows(RuntimeException.class,
                () -> fake.launchPurchaseFlow(null, null, "question_random", 1, (result, purchase) -> bought.add(purchase)));
        assertTrue(bought.isEmpty());
        // The failed flow leaves no purchase in the inventory.
        assertFalse(fake.queryInventory(null, true, MyApplication.SKUS).hasPurchase("question_random"));

        // a purchase kept in the question screen's saved state comes back whole, item type included
        Parcel parcel = Parcel.obtain();
        new Purchase("inapp", "GOOGLE", "order", "{}", "e30=", "signature", "question_random").writeToParcel(parcel, 0);
        // Rewind the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        assertEquals("inapp", Purchase.CREATOR.createFromParcel(parcel).getItemType());
    }

    /** Sets the service up, lists the products and buys one: the purchase ends unpaid, without a purchase. */
    private static void listsProductsAndEndsUnpaid(PaymentService service) {
        IabHelper helper = service.getIabHelper();
        PaymentServiceResult[] setup = new PaymentServiceResult[1];
        // The listener has to run before the call returns, or setup[0] is still null here. The
        // one-element arrays only carry results out of the lambdas.
        service.startIabHelperSetup(helper, result -> setup[0] = result);
        assertTrue(setup[0].isSuccess());
        Inventory[] listed = new Inventory[1];
        service.queryInventory(helper, true, MyApplication.SKUS, (result, inventory) -> listed[0] = inventory);
        assertPrices(listed[0]);
        // Both the listener form and the direct form of the inventory query are checked.
        assertPrices(service.queryInventory(helper, true, MyApplication.SKUS));
        List<Purchase> bought = new ArrayList<Purchase>();
        service.launchPurchaseFlow(helper, null, "question_selected", 1, (result, purchase) -> {
            assertTrue(result.isFailure());
            bought.add(purchase);
        });
        // The listener is called exactly once, with no purchase.
        assertEquals(Collections.singletonList(null), bought);
    }

    private static void assertPrices(Inventory inventory) {
        assertEquals("2.69€", inventory.getSkuDetails("question_selected").getPrice());
        assertEquals("1.79€", inventory.getSkuDetails("question_random").getPrice());
        // No product is owned, so neither question is already paid for.
        assertFalse(inventory.hasPurchase("question_selected") || inventory.hasPurchase("question_random"));
    }
}
