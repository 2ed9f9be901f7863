/*
 * Exercises the engine's service modules (ad mediation, analytics with remote config and push,
 * attribution) by launching the activity through AppTest and making the same calls the engine
 * makes, then checking what reached the SDK classes and the engine. The AppTest helpers record()
 * and heard() expose the calls sent to the engine as strings, so several tests compare only the
 * tail of that list or cut off its front with a regex. The module flags are static, so each test
 * sets the ones it depends on before acting rather than relying on test order.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.anzu.sdk.Anzu;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.gardato.engine.EActivity;
import com.gardato.modules.AdMob;
import com.gardato.modules.AppsFlyer;
import com.gardato.modules.MSWRVE;
import com.gardato.modules.SingularSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.singular.sdk.Singular;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The modules over outside services, each from the call the engine makes or the start Android
 * gives it, against the stand-ins in stubs/.
 */
public class ModulesTest extends AppTest {
    /**
     * Returns the newest entry; an empty list would throw IndexOutOfBoundsException, so callers
     * use it only after an event has been logged.
     */
    private static Object[] last(List<Object[]> events) {
        return events.get(events.size() - 1);
    }

    @Test
    public void interstitialsReportEachEndToTheEngine() {
        launch();
        // Reset first so the outcome does not depend on a value left by whichever test ran before.
        AdMob.interstitialInitialized = false;
        AdMob.init("app-key", true);
        assertEquals(MSWRVE.getUserID(), IronSource.userId);
        assertTrue(IronSource.adaptersDebug);
        AdMob.loadInterstitial();
        InterstitialListener listener = IronSource.interstitialListener;
        // A second load must keep the same listener instance, while each failing load still
        // reports adsInfo(0), giving a count of two.
        AdMob.loadInterstitial();
        assertSame("registered once", listener, IronSource.interstitialListener);
        assertEquals("each failed load", 2, record().stream().filter("adsInfo(0)"::equals).count());

        AdMob.showInterstitial("level_end");
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdClosed();
        // The lazy regex removes everything before the first interstitialResult(2), so the
        // comparison covers only the calls from the show onward; for example "adsInfo(0)
        // adsInfo(0) interstitialResult(2) x" becomes "interstitialResult(2) x".
        String results = String.join(" ", record()).replaceAll(".*?interstitialResult\\(2\\)", "interstitialResult(2)");
        // The order is checked exactly, including the adsInfo(0) that follows the close.
        assertEquals("interstitialResult(2) adsInfo(0) interstitialResult(3) interstitialResult(1) adsInfo(0)", results);
        assertFalse(AdMob.isReadyInterstitial());
    }

    @Test
    public void rewardedVideoReportsEachEndToTheEngine() {
        launch();
        AdMob.rewardedLoading = false;
        AdMob.loadRewarded();
        RewardedVideoListener listener = IronSource.rewardedVideoListener;
        AdMob.loadRewarded();
        assertSame(listener, IronSource.rewardedVideoListener);
        // subList(size - 1, size) keeps just the final recorded call, so the one-element list
        // prints as "[adsInfo(1)]".
        assertEquals("[adsInfo(1)]", record().subList(record().size() - 1, record().size()).toString());

        AdMob.showRewarded("bonus");
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdRewarded(null);
        listener.onRewardedVideoAdClosed();
        // Same trimming as in the interstitial test, anchored on the first rewardedResult(6).
        String results = String.join(" ", record()).replaceAll(".*?rewardedResult\\(6\\)", "rewardedResult(6)");
        assertEquals("rewardedResult(6) adsInfo(1) rewardedResult(7) rewardedResult(8) rewardedResult(5) adsInfo(1)", results);
        // An availability callback from the SDK must be enough for isReadyRewarded to report true.
        listener.onRewardedVideoAvailabilityChanged(true);
        assertTrue(AdMob.isReadyRewarded());
    }

    @Test
    public void offerWallShowsOnlyWhenAvailableAndCreditsTheEngine() {
        launch();
        AdMob.offerWallLoading = false;
        // Cleared beforehand so the assertion below proves showOfferWall is what turns client-side
        // callbacks on.
        SupersonicConfig.getConfigObj().clientSideCallbacks = false;
        IronSource.shown.clear();
        AdMob.showOfferWall();
        assertTrue(SupersonicConfig.getConfigObj().clientSideCallbacks);
        assertTrue("nothing shown while unavailable", IronSource.shown.isEmpty());
        // Availability arrives through the listener the module registered; before this call
        // showOfferWall must show nothing.
        IronSource.offerwallListener.onOfferwallAvailable(true);
        AdMob.showOfferWall();
        assertEquals("[OFFERWALL]", IronSource.shown.toString());
        // The crediting callback must return true and forward the 40 credits to the engine as
        // offerWallReward(40).
        assertTrue(IronSource.offerwallListener.onOfferwallAdCredited(40, 40, false));
        assertTrue(heard("offerWallReward(40)"));
    }

    @Test
    public void adSettingsReachTheAdNetwork() {
        launch();
        assertTrue(IronSource.resumed);
        // Pausing the activity must clear resumed, which shows the module follows the activity
        // lifecycle.
        controller.pause();
        assertFalse(IronSource.resumed);
        // A null placement and the named placement "menu" must both count as not capped.
        assertTrue(AdMob.notCappedInt(null) && AdMob.notCappedInt("menu") && AdMob.notCappedRv("menu"));
        AdMob.setGDPR(true);
        assertTrue(IronSource.consent);
        // This engine call must hand the application context, not the activity, to Anzu.
        EActivity.helper(17, 0, 0);
        assertSame(activity.getApplicationContext(), Anzu.context);
    }

    @Test
    public void analyticsKeepsEventsAndProfile() throws Exception {
        launch();
        // Each entry is an Object[] whose [0] is the event name and [1] a Bundle of parameters, as
        // the casts below require.
        List<Object[]> events = MSWRVE.analytics.events;
        assertEquals(EActivity.getUDID(), MSWRVE.analytics.userId);
        MSWRVE.event("start");
        assertEquals("start", last(events)[0]);
        MSWRVE.event("level", "name", "forest");
        assertEquals("forest", ((Bundle) last(events)[1]).getString("name"));
        // The String, float and int overloads must each store their value with the matching Bundle
        // type, read back with getString, getFloat and getInt.
        MSWRVE.event("level", "time", 2.5f);
        assertEquals(2.5f, ((Bundle) last(events)[1]).getFloat("time"), 0);
        MSWRVE.event("level", "stars", 3);
        assertEquals(3, ((Bundle) last(events)[1]).getInt("stars"));

        Bundle profile = new Bundle();
        profile.putString("tier", "gold");
        // A null-valued entry must not become a user property.
        profile.putString("nothing", null);
        MSWRVE.profile(profile);
        assertEquals("gold", MSWRVE.analytics.userProperties.get("tier"));
        assertFalse(MSWRVE.analytics.userProperties.containsKey("nothing"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472 bytes; androidCPU(2) must report it as "3072", which is 3 ×
        // 1024, while index 3 gives null.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals("3072", MSWRVE.androidCPU(2));
        assertNull(MSWRVE.androidCPU(3));

        MSWRVE.sendGAID();
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The GAID event is logged off the test thread, so this polls up to 200 times at 10 ms,
        // about two seconds; if it never appears, the assertion below fails on whatever event is
        // last.
        for (int i = 0; i < 200 && !"gaid".equals(last(events)[0]); i++) Thread.sleep(10);
        assertEquals(gaid, ((Bundle) last(events)[1]).getString("gaid"));
    }

    @Test
    public void remoteConfigIsActivatedAndLookedUpByIteration() throws Exception {
        File values = File.createTempFile("remote", ".json");
        values.deleteOnExit();
        // The single key "bike" holds a JSON string whose "speed:2" entry is the value for
        // iteration 2.
        Files.writeString(values.toPath(), new JSONObject().put("bike", "{\"speed\":1.5,\"speed:2\":2.5,\"lives\":3,\"skin\":\"red\"}").toString());
        // With no file set before launch the fetch fails, and the check below requires that no
        // SwrveResUpd() is sent.
        System.clearProperty(FirebaseRemoteConfig.FILE_SETTING);
        launch();
        assertFalse("a failed fetch is not announced", heard("SwrveResUpd()"));

        System.setProperty(FirebaseRemoteConfig.FILE_SETTING, values.getPath());
        try {
            MSWRVE.myOnCreate();
            idle();
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_SETTING);
        }
        assertTrue(heard("SwrveResUpd()"));
        // The static field is cleared so the lookups below start without a value left by earlier
        // calls.
        MSWRVE.lastConfigKey = null;
        // Iteration 2 finds "speed:2" and gets 2.5; iteration 1 has no "speed:1" entry and gets
        // the plain "speed" value 1.5.
        assertEquals(2.5f, MSWRVE.getFloat("bike", "speed", 0, 2), 0);
        assertEquals(1.5f, MSWRVE.getFloat("bike", "speed", 0, 1), 0);
        assertEquals(3, MSWRVE.getInt("bike", "lives", 1, 0));
        // "skin" holds "red", which is not a number, so getInt returns the default 9; an unknown
        // group such as "car" likewise yields the default.
        assertEquals(9, MSWRVE.getInt("bike", "skin", 9, 0));
        assertEquals("red", MSWRVE.getString("bike", "skin", "blue", 4));
        assertEquals("blue", MSWRVE.getString("car", "skin", "blue", 4));
    }

    @Test
    public void pushPostsALocalizedNotificationWithImageAndDeepLink() throws Exception {
        List<String> asked = new java.util.ArrayList<>();
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap/ic_launcher.png").toPath());
        // Port 0 binds any free port; the handler records each requested path and answers with the
        // launcher PNG, so the assertions can see which image URL was fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Locale before = Locale.getDefault();
        // The messaging service is built directly, without launching the activity, so only the
        // push path runs.
        MSWRVE service = Robolectric.buildService(MSWRVE.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("enTitle", "Hello");
        data.put("enText", "Ride now");
        data.put("deTitle", "Hallo");
        data.put("deText", "Jetzt fahren");
        // The "**" in the URL is filled with a language code: the German locale fetches
        // /img_de.png, while French has no fr texts and falls back to /img_en.png.
        data.put("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/img_**.png");
        data.put("dl", "game://garage");
        try {
            Locale.setDefault(Locale.GERMANY);
            service.onMessageReceived(new RemoteMessage(data));
            Locale.setDefault(Locale.FRANCE);
            service.onMessageReceived(new RemoteMessage(data));
        } finally {
            // The default locale is process-wide, so it is restored even on failure, along with
            // stopping the server.
            Locale.setDefault(before);
            server.stop(0);
        }
        assertEquals("[/img_de.png, /img_en.png]", asked.toString());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("grz_chl"));
        // Both posts use id 0, so getNotification(0) returns the later French one, which fell back
        // to the English title and text.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("grz_chl", shown.getChannelId());
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ride now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("game://garage", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("dl"));
        // Without an image entry nothing is fetched, and the notification carries no picture but
        // still the new deep link.
        data.remove("image");
        data.put("dl", "game://shop");
        service.onMessageReceived(new RemoteMessage(data));
        shown = shadowOf(manager).getNotification(0);
        assertNull("a push without an image shows none", shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("game://shop", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("dl"));

        // A new token must subscribe to both the "all" and "android" topics.
        service.onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(List.of("all", "android")));

        launch();
        // A deep link that arrives in a new intent must reach the engine as AFDeepLink once the
        // activity is paused and resumed.
        activity.onNewIntent(new Intent().putExtra("dl", "game://garage"));
        controller.pause().resume();
        assertTrue(heard("AFDeepLink(game://garage)"));
    }

    @Test
    public void attributionTracksEventsLimitsDataAndSetsTheUser() throws Exception {
        // Cleared so limitData runs before any Singular instance exists; launch must then create
        // one whose custom user id is the module's user id.
        Singular.instance = null;
        SingularSDK.limitData(true);
        launch();
        assertEquals(MSWRVE.getUserID(), Singular.instance.userInfo.customUserId);
        Bundle args = new Bundle();
        args.putInt("level", 4);
        args.putString("mode", null);
        SingularSDK.event("level_up", args);
        // The null-valued "mode" is dropped, leaving only level in the tracked JSON.
        JSONObject tracked = (JSONObject) last(Singular.events)[1];
        assertEquals("{\"level\":4}", tracked.toString());
        SingularSDK.iapComplete("purchase", 0.99, "USD");
        JSONObject revenue = (JSONObject) last(Singular.events)[1];
        assertEquals("USD", revenue.getString("pcc"));
        assertEquals(0.99, revenue.getDouble("r"), 0);
        assertTrue(revenue.getBoolean("is_revenue_event"));
        int count = Singular.events.size();
        SingularSDK.iapComplete("", 1, "USD");
        // An empty event name must not add an event, so the count taken before stays the same.
        assertEquals("an unnamed event is dropped", count, Singular.events.size());

        SingularSDK.limitData(true);
        // With an instance present, the preference is written at once, but the instance flag is
        // set only after idle() runs queued work.
        assertTrue(Singular.instance.getPreferences().getBoolean("limit_data_sharing", false));
        idle();
        assertTrue(Singular.instance.limitDataSharing);
        SingularSDK.setUserId("player-2");
        assertEquals("player-2", Singular.instance.getPreferences().getString("custom_user_id", null));
        assertEquals("player-2", Singular.instance.userInfo.customUserId);
    }

    @Test
    public void appsFlyerHandsConversionsAndDeepLinksToTheEngine() {
        launch();
        // The Robolectric application is cast to MultiDexApplication, so the test application must
        // be of that type.
        AppsFlyer.onAppCreate((androidx.multidex.MultiDexApplication) RuntimeEnvironment.getApplication());
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        assertTrue(lib.started && lib.validatorListener != null);
        assertEquals(EActivity.getUDID(), AppsFlyerProperties.getInstance().getString("AppUserId"));

        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "video");
        conversion.put("campaign_id", "c7");
        conversion.put("campaign", "winter");
        conversion.put("is_first_launch", "true");
        conversion.put("af_dp", "game://gift");
        AppsFlyerConversionListener listener = lib.conversionListener;
        listener.onConversionDataSuccess(conversion);
        assertEquals("winter", MSWRVE.analytics.userProperties.get("af_campaign_name"));
        assertEquals(lib.getAppsFlyerUID(activity), MSWRVE.analytics.userProperties.get("af_appsflyerId"));
        // The last four engine calls must be the media source, the campaign set, the campaign id,
        // and the af_dp deep link, in that order.
        assertEquals("[addInitEvent(af_media_source, video), setCampaign(c7), addInitEvent(af_campaign_id, c7), AFDeepLink(game://gift)]",
                record().subList(record().size() - 4, record().size()).toString());

        Map<String, String> open = new HashMap<>();
        open.put("host", "shop");
        // With only "host" present the host is forwarded; once "link" is added, the link is
        // forwarded instead.
        listener.onAppOpenAttribution(open);
        open.put("link", "game://link");
        listener.onAppOpenAttribution(open);
        assertTrue(heard("AFDeepLink(shop)") && heard("AFDeepLink(game://link)"));

        AppsFlyer.setDebug();
        AppsFlyer.onCreate();
        Bundle params = new Bundle();
        params.putString("item", "helmet");
        AppsFlyer.event("buy", params);
        // The Bundle parameters must reach AppsFlyer as a map, which prints as {item=helmet}.
        assertEquals("{item=helmet}", last(lib.events)[1].toString());
        AppsFlyer.iapValidate("key", "product_1", "sig", 0.99, "USD");
        // A purchase validation is logged as one array holding the product, signature, price and
        // currency after the "validate" marker.
        assertEquals("[validate, product_1, sig, 0.99, USD]", java.util.Arrays.toString(last(lib.events)));
        assertTrue(lib.debugLog);
    }
}
