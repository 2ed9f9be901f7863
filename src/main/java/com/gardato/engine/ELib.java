/*
 * Declares the Java side of a native bridge: these static methods have no Java bodies and are
 * resolved in the libraries loaded when the class is first initialized. Other classes call them to
 * push events into native code. AdMob reports ad outcomes through interstitialResult,
 * rewardedResult, offerWallReward and adsInfo. MSWRVE uses SwrveResUpd after new remote config is
 * activated, AFDeepLink for a launch link, and iapRespond to read its developer-mode flag.
 */
package com.gardato.engine;

/**
 * Abstract and holding only static members, so it is used through the class itself and cannot be
 * instantiated directly.
 */
public abstract class ELib {
    static {
        // The three libraries load once, in this order, when the class is first initialized, so
        // the first native call below triggers loading. If a library cannot be loaded, the
        // UnsatisfiedLinkError propagates, and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("SocialSDK");
        System.loadLibrary("elib");
        System.loadLibrary("anzu");
    }
    
    public static native void init(String package_name, boolean enable_touch_events, int eglMode, boolean useVulkan, EActivity instance);
    public static native int eglmode();
    public static native void touchesBegan(int id, float x, float y);
    public static native void touchesMoved(int id, float x, float y);
    public static native void touchesEnded(int id, float x, float y);
    public static native boolean key(int code, boolean down);
    public static native boolean gameloop();
    public static native void setSize(int width, int height);
    public static native void didRotate(int mode);
    public static native void paused(boolean s);
    public static native void setPaths(String a, String b, String c);
    public static native void httpResponse(int code, byte[] data, long tag);
    public static native void rewardedResult(int result);
    public static native void interstitialResult(int result);
    public static native void offerWallReward(int amount);
    
    public static native void consume(int bp, int ID, int Index, String date, String id, String e);
    public static native void startConsume();
    public static native void endConsume();
    public static native void setPrice(boolean active, int ID, String price, long price_micros, String currency);
    public static native void AFDeepLink(String link);
    public static native void addInitEvent(String name, String value);
    public static native void setCampaign(String campaign);
    public static native void emailCallback(boolean sent);
    public static native void keyboard(int code);
    
    public static native int check(int prod, int key, int version, int payload, String price, String currency, String signedAttr, String signature);
    public static native int respond(int result, int a_dir, int status);
    public static native int iapRespond(int result, int boughtDate, int code);
    public static native void callback(long m, long id);
    public static native void adsInfo(int placement);
    public static native void SwrveResUpd();
}
