/*
 * Connects the game engine to the AppsFlyer SDK. onAppCreate sets a customer user id taken from
 * MSWRVE, then registers an attribution listener and a purchase-validation listener and starts
 * tracking. The other static methods forward custom events, in-app purchases and push data to the
 * same SDK singleton, using EActivity.mainapp as the context. Attribution results are split: some
 * fields become ELib init events, others go into a Bundle passed to MSWRVE.profile, and deep links
 * go to ELib.AFDeepLink.
 */
package com.gardato.modules;

import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppsFlyer {

    public static void setDebug() {
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * Returns without logging if either argument is null. Each bundle entry is copied into a map
     * and null values are dropped, so a bundle of {level=3, tag=null} is logged as {level=3}.
     */
    public static void event(String name, Bundle params) {
        if (name == null || params == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        Set<String> ks = params.keySet();
        for (String key : ks) {
            Object obj = params.get(key);
            if (obj != null) {
                eventValue.put(key, obj);
            }
        }

        AppsFlyerLib.getInstance().logEvent(EActivity.mainapp, name, eventValue);
    }

    /**
     * The price is passed as text through String.valueOf, so 4.99 becomes "4.99" and 5.0 becomes
     * "5.0". The final null means no extra parameters are sent with the validation.
     */
    public static void iapValidate(String key, String productID, String signature, double purchaseValue, String currency) {
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
                EActivity.mainapp.getApplicationContext(),
                key,
                signature,
                productID,
                String.valueOf(purchaseValue),
                currency,
                null);
    }

    /**
     * Reports push-notification data with EActivity.mainapp, so that field has to be set before
     * this is called.
     */
    public static void onCreate() {
        AppsFlyerLib.getInstance().sendPushNotificationData(EActivity.mainapp);
    }

    public static void onAppCreate(MultiDexApplication app) {

        AppsFlyerConversionListener mListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                try {
                    Bundle b = new Bundle();
                    Object afStatus = map.get("af_status");
                    if (afStatus != null) {
                        b.putString("af_status", afStatus.toString());
                    }

                    Object mediaSource = map.get("media_source");
                    if (mediaSource != null) {
                        ELib.addInitEvent("af_media_source", mediaSource.toString());
                    }

                    Object isFB = map.get("is_fb");
                    if (isFB != null) {
                        ELib.addInitEvent("af_is_fb", isFB.toString());
                    }

                    Object campaignID = map.get("campaign_id");
                    if (campaignID != null) {
                        ELib.setCampaign(campaignID.toString());
                        ELib.addInitEvent("af_campaign_id", campaignID.toString());
                    }

                    Object campaign = map.get("campaign");
                    if (campaign != null) {
                        b.putString("af_campaign_name", campaign.toString());
                    }

                    Object afAdsetID = map.get("adset_id");
                    if (afAdsetID != null) {
                        ELib.addInitEvent("af_adset_id", afAdsetID.toString());
                    }

                    Object afAdgroupID = map.get("adgroup_id");
                    if (afAdgroupID != null) {
                        ELib.addInitEvent("af_adgroup_id", afAdgroupID.toString());
                    }

                    Object afAdID = map.get("ad_id");
                    if (afAdID != null) {
                        ELib.addInitEvent("af_ad_id", afAdID.toString());
                    }

                    // When EActivity.mainapp is still null as conversion data arrives, the
                    // AppsFlyer id is left out of the profile.
                    if (EActivity.mainapp != null) {
                        String suid = AppsFlyerLib.getInstance().getAppsFlyerUID(EActivity.mainapp);
                        if (suid != null) {
                            b.putString("af_appsflyerId", suid);
                        }
                    }

                    String CustomerUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
                    if (CustomerUserId != null) {
                        b.putString("af_appsflyerCustomerId", CustomerUserId);
                    }

                    // An exception in any step above skips this profile call. The first-launch
                    // deep-link block below has its own try, so it still runs.
                    MSWRVE.profile(b);

                } catch (Exception e) {
                }

                try {
                    Object is_first_launch = map.get("is_first_launch");
                    // Boolean.valueOf accepts only "true", ignoring case, so a value such as "1"
                    // does not count as a first launch.
                    if (is_first_launch != null && Boolean.valueOf(is_first_launch.toString())) {
                        //first launch
                        ELib.AFDeepLink(String.valueOf(map.get("af_dp")));
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

                // Only one deep link is forwarded. af_dp is tried first, then link, then host.
                if (map != null) {
                    String deeplink = map.get("af_dp");
                    if (deeplink != null) {
                        ELib.AFDeepLink(deeplink);
                    } else {
                        deeplink = map.get("link");
                        if (deeplink != null) {
                            ELib.AFDeepLink(deeplink);
                        } else {
                            deeplink = map.get("host");
                            if (deeplink != null) {
                                ELib.AFDeepLink(deeplink);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // The customer user id is set before init and start, so it is already present when the
        // first session is reported.
        AppsFlyerLib.getInstance().setCustomerUserId(MSWRVE.getUserID(app));
        // The conversion listener defined above receives its attribution callbacks once start has
        // run.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", mListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().start(app);

        // Both validator callbacks are empty, so validation results are not passed on to the
        // engine.
        AppsFlyerLib.getInstance().registerValidatorListener(EActivity.mainapp, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {

            }

            @Override
            public void onValidateInAppFailure(String s) {

            }

        });
    }
}
