/*
 * Every shadowed ELib method goes through call. call adds one entry to the static calls list and
 * returns the value stored in answers under the method's name, or the plain value passed to it
 * when there is none. Byte arrays are written as UTF-8 text and any EActivity as just the word
 * EActivity, so tests can compare records as strings. The list and map are static and shared by
 * all tests and threads: calls is guarded by its own lock, and clear empties both. An answer must
 * match the method's return type, or the cast throws.
 */
package shadows;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native engine (the SocialSDK, elib and anzu libraries), registered in
 * robolectric.properties. It loads no library; every native call is recorded, in order, as
 * "name(arg, arg)" and answers a plain value: 0, false, or what a caller put in answers under the
 * call's name. gameloop waits about a frame. check, the engine's signature check, always refuses.
 */
@Implements(ELib.class)
public class ShadowELib {
    private static final List<String> calls = new ArrayList<>();
    public static final Map<String, Object> answers = new ConcurrentHashMap<>();

    /** A copy of the record. */
    public static List<String> record() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        answers.clear();
    }

    private static Object call(Object plain, String name, Object... args) {
        StringBuilder entry = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8) : args[i];
            entry.append(i > 0 ? ", " : "").append(arg instanceof EActivity ? "EActivity" : arg);
        }
        synchronized (calls) {
            calls.add(entry.append(')').toString());
        }
        return answers.getOrDefault(name, plain);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init(String packageName, boolean touch, int eglMode, boolean vulkan, EActivity instance) {
        call(null, "init", packageName, touch, eglMode, vulkan, instance);
    }

    @Implementation
    protected static int eglmode() {
        return (Integer) call(0, "eglmode");
    }

    @Implementation
    protected static void touchesBegan(int id, float x, float y) {
        call(null, "touchesBegan", id, x, y);
    }

    @Implementation
    protected static void touchesMoved(int id, float x, float y) {
        call(null, "touchesMoved", id, x, y);
    }

    @Implementation
    protected static void touchesEnded(int id, float x, float y) {
        call(null, "touchesEnded", id, x, y);
    }

    @Implementation
    protected static boolean key(int code, boolean down) {
        return (Boolean) call(false, "key", code, down);
    }

    @Implementation
    protected static boolean gameloop() {
        Object answer = call(true, "gameloop");
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return (Boolean) answer;
    }

    @Implementation
    protected static void setSize(int width, int height) {
        call(null, "setSize", width, height);
    }

    @Implementation
    protected static void didRotate(int mode) {
        call(null, "didRotate", mode);
    }

    @Implementation
    protected static void paused(boolean s) {
        call(null, "paused", s);
    }

    @Implementation
    protected static void setPaths(String a, String b, String c) {
        call(null, "setPaths", a, b, c);
    }

    @Implementation
    protected static void httpResponse(int code, byte[] data, long tag) {
        call(null, "httpResponse", code, data, tag);
    }

    @Implementation
    protected static void rewardedResult(int result) {
        call(null, "rewardedResult", result);
    }

    @Implementation
    protected static void interstitialResult(int result) {
        call(null, "interstitialResult", result);
    }

    @Implementation
    protected static void offerWallReward(int amount) {
        call(null, "offerWallReward", amount);
    }

    @Implementation
    protected static void consume(int bp, int id, int index, String date, String orderId, String e) {
        call(null, "consume", bp, id, index, date, orderId, e);
    }

    @Implementation
    protected static void startConsume() {
        call(null, "startConsume");
    }

    @Implementation
    protected static void endConsume() {
        call(null, "endConsume");
    }

    @Implementation
    protected static void setPrice(boolean active, int id, String price, long priceMicros, String currency) {
        call(null, "setPrice", active, id, price, priceMicros, currency);
    }

    @Implementation
    protected static void AFDeepLink(String link) {
        call(null, "AFDeepLink", link);
    }

    @Implementation
    protected static void addInitEvent(String name, String value) {
        call(null, "addInitEvent", name, value);
    }

    @Implementation
    protected static void setCampaign(String campaign) {
        call(null, "setCampaign", campaign);
    }

    @Implementation
    protected static void emailCallback(boolean sent) {
        call(null, "emailCallback", sent);
    }

    @Implementation
    protected static void keyboard(int code) {
        call(null, "keyboard", code);
    }

    @Implementation
    protected static int check(int prod, int key, int version, int payload, String price, String currency, String signedAttr, String signature) {
        call(null, "check", prod, key, version, payload, price, currency, signedAttr, signature);
        return 0;
    }

    @Implementation
    protected static int respond(int result, int aDir, int status) {
        return (Integer) call(0, "respond", result, aDir, status);
    }

    @Implementation
    protected static int iapRespond(int result, int boughtDate, int code) {
        return (Integer) call(0, "iapRespond", result, boughtDate, code);
    }

    @Implementation
    protected static void callback(long m, long id) {
        call(null, "callback", m, id);
    }

    @Implementation
    protected static void adsInfo(int placement) {
        call(null, "adsInfo", placement);
    }

    @Implementation
    protected static void SwrveResUpd() {
        call(null, "SwrveResUpd");
    }
}
