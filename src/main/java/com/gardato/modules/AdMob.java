/*
 * Wraps the IronSource mediation SDK for three ad units behind static methods the game calls:
 * interstitial, rewarded video and offer wall. SDK work is posted to the UI thread of
 * EActivity.mainapp, except onPause, onResume and the two placement-cap checks, so load and show
 * requests return before that work runs. Listener callbacks update the static readiness flags that
 * the isReady methods return. They also report outcomes to native code through ELib, using
 * adsInfo(0) for interstitials and adsInfo(1) for rewarded video. Each unit's IronSource.init
 * passes the appKey stored by init, so a load before init passes null.
 */
package com.gardato.modules;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class AdMob {
    /**
     * The interstitial and rewarded flags are written by listener callbacks and are refreshed from
     * the SDK inside the show methods. interstitialReady is also cleared by loadInterstitial,
     * before its asynchronous load completes.
     */
    public static boolean interstitialReady, rewardedReady, offerWallReady;
    public static String appKey;
    
    /**
     * Stores the key synchronously. On the UI thread it tags the SDK user with MSWRVE.getUserID(),
     * which is EActivity.getUDID(), and in debug mode turns on adapter debugging and integration
     * validation. No ad unit is initialized here; the load methods do that.
     */
    public static void init(String appKey, final boolean debug) {
        AdMob.appKey = appKey;
    
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                IronSource.setUserId(MSWRVE.getUserID());
            
                if (debug) {
                    IronSource.setAdaptersDebug(true);
                    IntegrationHelper.validateIntegration(EActivity.mainapp);
                }
            }
        });
    }
    
    public static void addTestDevice() {}
    
    public static boolean isReadyInterstitial() {
        return interstitialReady;
    }
    
    public static boolean isReadyOfferWall() {
        return offerWallReady;
    }
    
    public static boolean isReadyRewarded() {
        return rewardedReady;
    }
    
    /**
     * Clears readiness at once, so isReadyInterstitial reports false until onInterstitialAdReady
     * fires for this request. interstitialInitialized is read and set only on the UI thread, so
     * listener registration and unit init happen on the first call alone, while every call
     * requests a new load.
     */
    public static void loadInterstitial() {
        interstitialReady = false;
    
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                if (!interstitialInitialized) {
                    interstitialInitialized = true;
                
                    // Load failure and close both clear readiness and call adsInfo(0). An open
                    // reports interstitialResult(3) and a close reports interstitialResult(1).
                    IronSource.setInterstitialListener(new InterstitialListener() {
                        public void onInterstitialAdReady() {
                            interstitialReady = true;
                        }
                    
                        public void onInterstitialAdLoadFailed(IronSourceError iSE) {
                            interstitialReady = false;
                            ELib.adsInfo(0);
                        }
                    
                        public void onInterstitialAdOpened() {
                            ELib.interstitialResult(3);
                        }
                    
                        public void onInterstitialAdClosed() {
                            ELib.interstitialResult(1);
                            interstitialReady = false;
                            ELib.adsInfo(0);
                        }
                    
                        public void onInterstitialAdShowSucceeded() {}
                    
                        public void onInterstitialAdShowFailed(IronSourceError iSE) {}
                    
                        public void onInterstitialAdClicked() {}
                    });
                    // The listener is set before the unit is initialized and loaded, so the first
                    // load's callbacks already have a receiver.
                    IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.INTERSTITIAL);
                }
                IronSource.loadInterstitial();
            }
        });
    }
    
    /**
     * offerWallLoading is set on the caller's thread and this class never resets it. Only the
     * first call registers the listener and initializes the offer wall; later calls return at
     * once.
     */
    public static void loadOfferWall() {
        if (offerWallLoading) return;
        offerWallLoading = true;
        
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                IronSource.setOfferwallListener(new OfferwallListener() {
                    // The credit count goes to native code unchanged, and the other two arguments
                    // are ignored.
                    public boolean onOfferwallAdCredited(int credits, int a, boolean b) {
                        ELib.offerWallReward(credits);
                        return true;
                    }
    
                    public void onGetOfferwallCreditsFailed(IronSourceError error) {}
    
                    public void onOfferwallAvailable(boolean isAvailable) {
                        if (isAvailable) offerWallReady = true;
                        else offerWallReady = false; // only this call updates offer wall ready
                    }
    
                    public void onOfferwallOpened() {}
    
                    public void onOfferwallShowFailed(IronSourceError iSE) {}
    
                    public void onOfferwallClosed() {}
                });
                // This is set before the offer wall unit is initialized, so the setting is in
                // place for that init.
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
                IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.OFFERWALL);
            }
        });
    }
    
    /**
     * Guard flags for the lazy unit setup. rewardedLoading and offerWallLoading are set once and
     * never cleared in this class.
     */
    public static boolean rewardedLoading, offerWallLoading, interstitialInitialized;
    
    /**
     * One-shot like loadOfferWall. After the first call, rewardedReady follows only the SDK's
     * availability callbacks, because no explicit rewarded load is issued here.
     */
    public static void loadRewarded() {
        if (rewardedLoading) return;
        rewardedLoading = true;
        
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // Rewarded outcomes reach native code as codes: opened 7, closed 5 with
                // adsInfo(1), rewarded 8. Losing availability clears rewardedReady and calls
                // adsInfo(1), while gaining it only sets the flag.
                IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                    public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
                        if (isAvailable) rewardedReady = true;
                        else {
                            rewardedReady = false;
                            ELib.adsInfo(1);
                        }
                    }
    
                    public void onRewardedVideoAdOpened() {
                        ELib.rewardedResult(7);
                    }
    
                    public void onRewardedVideoAdClosed() {
                        ELib.rewardedResult(5);
                        ELib.adsInfo(1);
                    }
    
                    public void onRewardedVideoAdStarted() {}
    
                    public void onRewardedVideoAdEnded() {}
    
                    public void onRewardedVideoAdRewarded(Placement placement) {
                        ELib.rewardedResult(8);
                    }
    
                    public void onRewardedVideoAdShowFailed(IronSourceError iSE) {}
    
                    public void onRewardedVideoAdClicked(Placement placement) {}
                });
                IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            }
        });
    }
    
    /**
     * A null placement counts as not capped and returns true without asking the SDK; notCappedRv
     * follows the same rule.
     */
    public static boolean notCappedInt(String placement) {
        return placement == null || !IronSource.isInterstitialPlacementCapped(placement);
    }
    
    public static boolean notCappedRv(String placement) {
        return placement == null || !IronSource.isRewardedVideoPlacementCapped(placement);
    }
    
    public static void onDestroy(EActivity e) {}
    
    public static void onPause(EActivity e) {
        IronSource.onPause(e);
    }
    
    public static void onResume(EActivity e) {
        IronSource.onResume(e);
    }
    
    public static void setGDPR(final boolean consent) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                IronSource.setConsent(consent);
            }
        });
    }
    
    public static void showAdsSuite() {}
    
    public static void showInterstitial(final String placement) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // The cached flag is overwritten with the SDK's live answer at show time. For
                // example, a stale true becomes false here, and the game then receives
                // interstitialResult(2) and adsInfo(0) instead of an ad.
                if ((interstitialReady = IronSource.isInterstitialReady()))
                    IronSource.showInterstitial(placement);
                else {
                    ELib.interstitialResult(2);
                    ELib.adsInfo(0);
                }
            }
        });
    }
    
    /**
     * loadOfferWall on the first call only posts setup, and readiness is read on the caller's
     * thread right afterward. A wall that is not ready yet is simply not shown, and native code
     * gets no result for that.
     */
    public static void showOfferWall() {
        loadOfferWall();
        
        if (offerWallReady) {
            EActivity.mainapp.runOnUiThread(new Runnable() {
                public void run() {
                    IronSource.showOfferwall();
                }
            });
        }
    }

    public static void showRewarded(final String placement) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // Same pattern as showInterstitial: readiness comes from the SDK at show time, and
                // an unavailable video reports rewardedResult(6) and adsInfo(1).
                if ((rewardedReady = IronSource.isRewardedVideoAvailable()))
                    IronSource.showRewardedVideo(placement);
                else {
                    ELib.rewardedResult(6);
                    ELib.adsInfo(1);
                }
            }
        });
    }
    
    /**
     * Ignores id and always returns an empty string.
     */
    public static String getMediation(int id) {
        return "";
    }
}
