/*
 * Connects the engine to the store's in-app billing service. init binds once, and the connection
 * callback fills the shared statics service and billingSupported, then fetches prices and may
 * restore. buy launches the store's purchase screen, and its result comes back through
 * onActivityResult. A fresh purchase and every owned one in autoRestore both pass through
 * consumed, which needs the engine's check and then the store's consume before report hands it to
 * the engine between startConsume and endConsume. onDestroy unbinds and clears the statics, so the
 * next init binds again.
 */
package com.gardato.modules;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;
import com.vividgames.gravity.rider.zero.bike.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * In-app billing over the store's billing service, version 3. The engine's product ID is the
 * index into the iap_products array. A purchase is granted only when the engine's signature check
 * passes it; the engine hears every other end of a purchase through ELib.iapRespond.
 */
public class EIAP {
    public static final int API_VERSION = 3;
    public static final int REQUEST_CODE = 1001;
    /** The engine's iapRespond results. */
    public static final int RESULT_CANCELLED = 1, RESULT_FAILED = 2;
    /** The store's response codes that EIAP tells apart. */
    public static final int RESPONSE_OK = 0, RESPONSE_USER_CANCELED = 1, RESPONSE_ERROR = 6;

    /**
     * Set only by the connection callback and cleared on disconnect or by onDestroy. Every store
     * call goes through it, so callers check isBillingAvailable first.
     */
    public static IInAppBillingService service;
    /**
     * Non-null from init's bind until onDestroy or a failed bind. It is the guard that makes init
     * bind only once.
     */
    public static ServiceConnection connection;
    public static boolean billingSupported;
    /**
     * Indexed like iap_products and filled by queryPrices. An entry stays null for a product the
     * store did not list, and consumed passes the entries to the engine's check.
     */
    public static String[] prices, currencies;

    private static String packageName() {
        return EActivity.mainapp.getPackageName();
    }

    private static List<String> productIds() {
        return Arrays.asList(EActivity.mainapp.getResources().getStringArray(R.array.iap_products));
    }

    /**
     * Binds once. When the store supports billing, every product that it knows gets its price, and
     * with restore the owned purchases are restored. A later call only restores.
     */
    public static void init(final boolean restore) {
        // A later init reuses the existing binding. If the callback hasn't arrived yet,
        // isBillingAvailable is false and nothing restores here; the callback only uses the
        // restore flag of the call that bound.
        if (connection != null) {
            if (restore && isBillingAvailable()) autoRestore();
            return;
        }
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A null service or any response other than OK leaves billingSupported false.
                    // Prices are then never queried, and buy answers the engine with
                    // RESPONSE_ERROR.
                    billingSupported = service != null && service.isBillingSupported(API_VERSION, packageName(), "inapp") == RESPONSE_OK;
                    if (billingSupported) {
                        queryPrices();
                        if (restore) autoRestore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                service = null;
                billingSupported = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package to com.android.vending keeps the bind from reaching another app's
        // service that declares the same action.
        intent.setPackage("com.android.vending");
        // A failed bind leaves connection null, so tryInitIaps tries again.
        if (!EActivity.mainapp.bindService(intent, connection, Context.BIND_AUTO_CREATE)) connection = null;
    }

    public static void tryInitIaps() {
        if (connection == null) init(false);
    }

    private static void queryPrices() throws Exception {
        List<String> ids = productIds();
        // The arrays are made new before the query, so after a failed query every price and
        // currency is null.
        prices = new String[ids.size()];
        currencies = new String[ids.size()];
        Bundle query = new Bundle();
        // Bundle.putStringArrayList takes an ArrayList, hence the copy of the fixed-size list from
        // Arrays.asList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(ids));
        Bundle details = service.getSkuDetails(API_VERSION, packageName(), "inapp", query);
        if (details.getInt("RESPONSE_CODE") != RESPONSE_OK) return;

        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            JSONObject product = new JSONObject(json);
            // Looking up by productId, not by list position, maps each entry to its engine ID; a
            // product outside iap_products is skipped. If product_1 is the second entry of
            // iap_products, it leads to setPrice(true, 1, ...).
            int id = ids.indexOf(product.getString("productId"));
            if (id < 0) continue;
            prices[id] = product.getString("price");
            currencies[id] = product.getString("price_currency_code");
            // The amount also goes as micros beside the display string, e.g. $0.99 as 990000.
            ELib.setPrice(true, id, prices[id], product.getLong("price_amount_micros"), currencies[id]);
        }
    }

    public static boolean isBillingAvailable() {
        return service != null && billingSupported;
    }

    /**
     * No store that this app knows bills by SMS.
     */
    public static boolean isSMSBilling() {
        return false;
    }

    /**
     * The store that installed the app, in the order of EActivity's URL prefixes: 0 Google Play,
     * 1 Amazon, 2 Samsung. Any other installer counts as Google Play.
     */
    public static int getStore() {
        // A null installer fails both equals checks and gives 0, because the constants are the
        // receivers.
        String installer = EActivity.mainapp.getPackageManager().getInstallerPackageName(packageName());
        if ("com.amazon.venezia".equals(installer)) return 1;
        if ("com.sec.android.app.samsungapps".equals(installer)) return 2;
        return 0;
    }

    /**
     * Starts the store's buy intent for result. When the store can't start it, the engine hears
     * the store's response code through iapRespond.
     */
    public static void buy(final int id) {
        // The engine's call may come from its own thread; the post keeps the store call and the
        // activity start on the UI thread.
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // Starts at RESPONSE_ERROR, so an unavailable service or an exception still
                // reports 6. Otherwise the store's own code is passed on, e.g. the 4 that the
                // tests' store gives for a product it lacks.
                int response = RESPONSE_ERROR;
                try {
                    if (isBillingAvailable()) {
                        // An id past the end of iap_products throws here, and the catch turns that
                        // into RESULT_FAILED with RESPONSE_ERROR.
                        Bundle buy = service.getBuyIntent(API_VERSION, packageName(), productIds().get(id), "inapp", "");
                        response = buy.getInt("RESPONSE_CODE");
                        if (response == RESPONSE_OK) {
                            PendingIntent intent = buy.getParcelable("BUY_INTENT");
                            EActivity.mainapp.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                            // Returns before iapRespond, because the outcome now arrives through
                            // onActivityResult.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ELib.iapRespond(RESULT_FAILED, 0, response);
            }
        });
    }

    /**
     * Takes only the buy intent's request code. A purchase that is not granted, a cancelled one
     * among them, reaches the engine through iapRespond.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;

        // A missing RESPONSE_CODE extra counts as OK, but a missing intent counts as an error.
        int response = data == null ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        // Only RESULT_OK together with OK tries to grant. Everything else falls through to
        // iapRespond, and so does a grant that consumed refuses or that throws.
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            try {
                String json = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject purchase = new JSONObject(json);
                int id = consumed(purchase, json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (id >= 0) {
                    // Framed the same way as autoRestore's batch, here as a batch of one.
                    ELib.startConsume();
                    report(purchase, id);
                    ELib.endConsume();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Either Android's result or the store's code can mark a cancel. RESULT_CANCELED with code
        // 1 reports (1, 0, 1), while a refused check after RESULT_OK with code 0 reports (2, 0,
        // 0).
        boolean cancelled = resultCode == Activity.RESULT_CANCELED || response == RESPONSE_USER_CANCELED;
        ELib.iapRespond(cancelled ? RESULT_CANCELLED : RESULT_FAILED, 0, response);
    }

    /**
     * The store's owned purchases, each granted only past the engine's check, as one batch.
     */
    public static void autoRestore() {
        if (!isBillingAvailable()) return;
        try {
            Bundle owned = service.getPurchases(API_VERSION, packageName(), "inapp", null);
            if (owned.getInt("RESPONSE_CODE") != RESPONSE_OK) return;
            List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            // The frame is sent even when no purchase passes, as in the tests, where check refuses
            // each one.
            ELib.startConsume();
            for (int i = 0; i < purchases.size(); i++) {
                JSONObject purchase = new JSONObject(purchases.get(i));
                int id = consumed(purchase, purchases.get(i), signatures.get(i));
                if (id >= 0) report(purchase, id);
            }
            ELib.endConsume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The product's ID when the engine's signature check passes the purchase and the store has
     * consumed it, else -1.
     */
    private static int consumed(JSONObject purchase, String json, String signature) throws Exception {
        int id = productIds().indexOf(purchase.getString("productId"));
        // The check runs before the store consumes, so a refused purchase stays owned and returns
        // on the next restore. The engine gets getSec's value, API_VERSION, the purchase state (0
        // when absent), the cached price and currency, and the raw JSON and signature.
        if (id < 0 || ELib.check(id, EActivity.getSec(), API_VERSION, purchase.optInt("purchaseState"), prices[id], currencies[id], json, signature) != 1) return -1;
        // A consume that the store rejects gives -1, so nothing is reported for that purchase.
        return service.consumePurchase(API_VERSION, packageName(), purchase.getString("purchaseToken")) == RESPONSE_OK ? id : -1;
    }

    private static void report(JSONObject purchase, int id) {
        // A bought purchase always sends 1 and index 0 here, where freePurchase sends 0 and the
        // caller's index. Missing JSON fields become empty strings.
        ELib.consume(1, id, 0, purchase.optString("purchaseTime"), purchase.optString("orderId"), purchase.optString("purchaseToken"));
    }

    /**
     * A product that the engine grants itself, reported like a bought one.
     */
    public static void freePurchase(int id, int index) {
        ELib.startConsume();
        // The current time in milliseconds takes the place of purchaseTime, and the order and
        // token are empty.
        ELib.consume(0, id, index, String.valueOf(System.currentTimeMillis()), "", "");
        ELib.endConsume();
    }

    public static void onDestroy() {
        if (connection == null) return;
        try {
            EActivity.mainapp.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when unbind threw, so a later tryInitIaps binds afresh.
        connection = null;
        service = null;
        billingSupported = false;
    }
}
