package billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Play Store's billing service (in-app billing version 3). It answers unpaid: it
 * knows no product and no purchase until a test's own call adds one with addProduct or
 * addPurchase. The host binds it for the billing intent.
 */
public class BillingStandIn extends IInAppBillingService.Stub {
    public static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Owned purchases: token to purchase data and signature. */
    private final Map<String, String[]> purchases = new LinkedHashMap<>();

    public void addProduct(String sku, String price, long micros, String currency) throws Exception {
        // Play's SKU details also carry title, description and type, which are missing here.
        products.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", currency));
    }

    public void addPurchase(String sku, String token, String signature) throws Exception {
        // Unlike the Play Store's, this purchase data carries no packageName or developerPayload.
        String data = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("orderId", "order-" + token).put("purchaseTime", 1).put("purchaseState", 0).toString();
        purchases.put(token, new String[]{data, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku).toString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuation token are ignored, and no INAPP_PURCHASE_ITEM_LIST is given, which
        // Play's answer holds.
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
