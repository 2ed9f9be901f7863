/*
 * Drives EIAP through EActivity.helper and the activity's result path against the store field, and
 * checks what ShadowELib records. Products are added before launch because the connection callback
 * queries prices as soon as the app starts.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Billing over the store's billing service, bound as the host binds the Play Store. The engine's
 * signature check always refuses, so nothing bought or owned is ever granted.
 */
public class BillingTest extends AppTest {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    @Test
    public void connectingReportsThePricesOfTheProductsTheStoreKnows() throws Exception {
        store.addProduct("product_1", "$0.99", 990000, "USD");
        launch();
        // The store knows only product_1, so exactly one setPrice is heard, with engine ID 1.
        assertTrue(heard("setPrice(true, 1, $0.99, 990000, USD)"));
        assertEquals(1, record().stream().filter(call -> call.startsWith("setPrice(")).count());
        assertEquals(1, EActivity.helper(7, 0, 0));

        // After helper(4, 0, 0) the host still holds a single bound connection, so the existing
        // binding is reused.
        EActivity.helper(4, 0, 0);
        assertEquals("bound once", 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        EIAP.onDestroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);
        assertEquals("tear-down unbinds", 0, EActivity.helper(7, 0, 0));
        // With connection cleared by onDestroy, tryInitIaps binds again, and the idle lets the
        // callback turn billing back on.
        EIAP.tryInitIaps();
        idle();
        assertEquals(1, EActivity.helper(7, 0, 0));
    }

    @Test
    public void withoutBillingServiceNothingIsAvailableAndBuyingFails() {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // An unbindable action makes bindService fail, so init clears connection and billing never
        // starts.
        host.declareActionUnbindable(BIND);
        launch();
        assertEquals(0, EActivity.helper(7, 0, 0));
        EActivity.helper(5, 0, 0);
        // With no service, buying fails with RESULT_FAILED and RESPONSE_ERROR, which is
        // iapRespond(2, 0, 6).
        assertTrue(heard("iapRespond(2, 0, 6)"));
        EActivity.helper(16, 0, 0);
        // The call made with helper(16, 0, 0) opens no consume batch while billing is unavailable.
        assertFalse(heard("startConsume()"));
    }

    @Test
    public void aPurchaseGoesThroughTheEnginesCheckWhichRefusesIt() throws Exception {
        store.addProduct("product_2", "1,99 €", 1990000, "EUR");
        launch();
        EActivity.helper(5, 0, 0);
        // The store's code for the unknown product reaches the engine unchanged as the third
        // value.
        assertTrue("the store has no product_0", heard("iapRespond(2, 0, 4)"));

        EActivity.helper(5, 2, 0);
        // A product the store knows yields a buy intent, started for result under
        // EIAP.REQUEST_CODE.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(EIAP.REQUEST_CODE, buy.requestCode);

        String purchase = new JSONObject().put("productId", "product_2").put("purchaseToken", "t1")
                .put("orderId", "o1").put("purchaseTime", 5).put("purchaseState", 0).toString();
        activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // The check sees product ID 2, getSec's -1 for an unsigned test package, API version 3,
        // purchase state 0, the price and currency cached at launch, then the raw JSON and the
        // signature.
        assertTrue(heard("check(2, -1, 3, 0, 1,99 €, EUR, " + purchase + ", sig)"));
        // The recorded check refuses, so consumed gives -1 and the RESULT_OK path falls through to
        // a failure carrying the store's code 0.
        assertTrue(heard("iapRespond(2, 0, 0)"));

        activity.onActivityResult(buy.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // RESULT_CANCELED with store code 1 is reported as cancelled, giving iapRespond(1, 0, 1).
        assertTrue(heard("iapRespond(1, 0, 1)"));
        assertFalse("nothing is granted", record().stream().anyMatch(call -> call.startsWith("consume(") || call.startsWith("startConsume")));
        // EActivity's result handler also answers some other request codes with emailCallback;
        // billing's request code must not reach that path.
        assertFalse("email results are not billing's", heard("emailCallback(false)"));
    }

    @Test
    public void restoreReportsOwnedPurchasesOnlyPastTheCheck() throws Exception {
        store.addProduct("product_0", "$1", 1000000, "USD");
        store.addPurchase("product_0", "t1", "s1");
        store.addPurchase("product_0", "t2", "s2");
        launch();
        EActivity.helper(16, 0, 0);
        // Drops everything recorded before the first startConsume, so only the restore batch is
        // matched.
        String restore = String.join(" ", record()).replaceAll("^.*?startConsume", "startConsume");
        // Both purchases reach the check in the store's order inside one batch, and neither
        // reaches consume, because the check refuses both.
        assertTrue(restore, restore.matches("startConsume\\(\\) check\\(0, [^)]*s1\\) check\\(0, [^)]*s2\\) endConsume\\(\\)"));
        // Asking the store directly shows both still owned, because consumePurchase is only called
        // after a passing check.
        assertEquals("refused purchases stay owned at the store", 2, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void aFreePurchaseIsReportedLikeABoughtOne() {
        launch();
        EActivity.helper(12, 2, 3);
        String free = String.join(" ", record()).replaceAll("^.*?startConsume", "startConsume");
        // The time is any run of digits from currentTimeMillis, while orderId and the token are
        // empty strings.
        assertTrue(free, free.matches("startConsume\\(\\) consume\\(0, 2, 3, \\d+, , \\) endConsume\\(\\)"));
    }

    @Test
    public void theStoreIsTheInstallerAndRatingLinksToIt() {
        launch();
        // No installer is set, so the store reads 0.
        assertEquals(0, EActivity.helper(9, 0, 0));
        assertEquals(0, EActivity.helper(8, 0, 0));
        // With the Amazon installer the store reads 1, and the rating link started by helper(3, 0,
        // 0) uses the amzn prefix with the package name.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        assertEquals(1, EActivity.helper(9, 0, 0));
        EActivity.helper(3, 0, 0);
        assertEquals("amzn://apps/android?p=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
