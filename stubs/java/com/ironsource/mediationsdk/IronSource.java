package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IronSource mediation SDK: an ad network with no inventory. Loads fail through
 * the listener they were given, nothing is ready or available, and no placement is capped. It
 * keeps the listeners and the settings it is given.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, OFFERWALL, REWARDED_VIDEO }

    /** The code that IronSource gives when it has no ad to show. */
    public static final int NO_FILL = 509;

    public static InterstitialListener interstitialListener;
    public static OfferwallListener offerwallListener;
    public static RewardedVideoListener rewardedVideoListener;
    public static String userId;
    public static boolean adaptersDebug, consent, resumed;
    /** Each show asked for, as its ad unit and placement. */
    public static final List<String> shown = new ArrayList<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Rewarded video and the offer wall load as they are initialized: both report that nothing
     * is available.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        for (AD_UNIT unit : units) {
            // Listeners hear of unavailability before init returns, on the calling thread, while
            // the SDK reports availability later.
            if (unit == AD_UNIT.REWARDED_VIDEO && rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            if (unit == AD_UNIT.OFFERWALL && offerwallListener != null) offerwallListener.onOfferwallAvailable(false);
        }
    }

    public static void loadInterstitial() {
        // The failure reaches the listener inside this call, on the caller's thread, not later as
        // it does from the SDK.
        if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(NO_FILL, "No ads to show"));
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void showInterstitial(String placement) {
        shown.add(AD_UNIT.INTERSTITIAL + " " + placement);
        if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(new IronSourceError(NO_FILL, "No ads to show"));
    }

    public static void showRewardedVideo(String placement) {
        shown.add(AD_UNIT.REWARDED_VIDEO + " " + placement);
        if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(NO_FILL, "No ads to show"));
    }

    public static void showOfferwall() {
        shown.add(AD_UNIT.OFFERWALL.toString());
        if (offerwallListener != null) offerwallListener.onOfferwallShowFailed(new IronSourceError(NO_FILL, "No ads to show"));
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }
}
