package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK: no server, it keeps what it is given. Conversion data reaches
 * the app only when a caller hands it to the kept listener.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public AppsFlyerInAppPurchaseValidatorListener validatorListener;
    public boolean debugLog, started;
    /** Each logged event or validated purchase as its name and values. */
    public final List<Object[]> events = new ArrayList<>();
    /**
     * This is a fresh random id on each process run, unlike AppsFlyer, which keeps its UID across
     * launches of the install.
     */
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new Object[]{name, values});
    }

    /**
     * The validator listener is never called here, while AppsFlyer reports the result to
     * onValidateInApp or onValidateInAppFailure.
     */
    public synchronized void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency, Map<String, String> additional) {
        events.add(new Object[]{"validate", purchaseData, signature, price, currency});
    }

    public void sendPushNotificationData(Activity activity) {
        events.add(new Object[]{"push", activity.getIntent().getExtras()});
    }
}
