/*
 * Connects the game to Firebase. Static helpers log Analytics events and user properties, read
 * typed values from Remote Config entries holding JSON, report device figures and the advertising
 * id, and forward a launch deep link to native code. myOnCreate creates the static analytics and
 * remoteConfig handles. Before it runs, event and profile throw NullPointerException, while
 * loadConfig returns null and the getters return their defaults. As a messaging service, the
 * instance methods turn incoming data messages into localized notifications. Tapping one reopens
 * EActivity with the message's dl value, which myOnResume passes on.
 */
package com.gardato.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.multidex.MultiDexApplication;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.vividgames.gravity.rider.zero.bike.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class MSWRVE extends FirebaseMessagingService {
    /**
     * cachedConfig and lastConfigKey form a one-entry cache for loadConfig: the JSON parsed for
     * the last key requested. Both are cleared together on any failure.
     */
    public static JSONObject cachedConfig;
    public static FirebaseAnalytics analytics;
    public static FirebaseRemoteConfig remoteConfig;
    public static String lastConfigKey;
    
    /**
     * Selects one figure by arg: 0 gives the core count, 1 gives the max frequency value divided
     * by 1000, and 2 gives total memory divided by 1048576, so 3221225472 becomes 3072. Any other
     * arg returns null.
     */
    public static String androidCPU(int arg) {
        if (arg == 0) return String.valueOf(DeviceInfo.getNumberOfCPUCores());
        else if (arg == 1) return String.valueOf(DeviceInfo.getCPUMaxFreqKHz() / 1000);
        else if (arg == 2) return String.valueOf(Math.round(DeviceInfo.getTotalMemory(EActivity.mainapp) / (1024 * 1024)));
        
        return null;
    }
    
    /**
     * Synchronized, because the two cache fields are read and written as a pair. Asking again for
     * the last key returns the cached object without re-reading Remote Config, so values activated
     * later for that key appear only after a different key or a null key resets the cache.
     */
    public static synchronized JSONObject loadConfig(String key) {
        if (remoteConfig == null || key == null) {
            cachedConfig = null;
            lastConfigKey = null;
            return cachedConfig;
        }
        
        if (lastConfigKey != null && key.equals(lastConfigKey))
            return cachedConfig;
        
        // The key is recorded before parsing and reset on a null value or a parse failure. That
        // way a failed key is retried on the next call instead of being served as a cached null.
        lastConfigKey = key;
    
        try {
            String v = remoteConfig.getString(key);
    
            if (v == null) {
                cachedConfig = null;
                lastConfigKey = null;
            } else cachedConfig = new JSONObject(v);
        } catch (Exception e) {
            cachedConfig = null;
            lastConfigKey = null;
        }
        return cachedConfig;
    }
    
    public static void event(String key) {
        // analytics is assigned only in myOnCreate; every event overload dereferences it without a
        // check.
        analytics.logEvent(key, null);
    }
    
    public static void event(String key, String k, String value) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(k, value);
        analytics.logEvent(key, eventBundle);
    }
    
    public static void event(String key, String k, float v) {
        Bundle eventBundle = new Bundle();
        eventBundle.putFloat(k, v);
        analytics.logEvent(key, eventBundle);
    }
    
    public static void event(String key, String k, int v) {
        Bundle eventBundle = new Bundle();
        eventBundle.putInt(k, v);
        analytics.logEvent(key, eventBundle);
    }
    
    public static void event(String key, Bundle bundle) {
        analytics.logEvent(key, bundle);
    }
    
    /**
     * Lookup order: first the iteration-specific key, then the plain name, then defaultValue. For
     * name "speed" and iteration 2 it tries "speed:2", then "speed". A missing or non-numeric
     * entry falls through to the next step. getInt and getString use the same order.
     */
    public static float getFloat(String configName, String name, float defaultValue, int iteration) {
        JSONObject obj = loadConfig(configName);
        
        if (obj == null) return defaultValue;
        
        try {
            return (float)obj.getDouble(name + ":" + iteration);
        }
        catch (Exception ignored) {
            try {
                return (float)obj.getDouble(name);
            }
            catch (Exception ignored2) {
                return defaultValue;
            }
        }
    }
    
    public static int getInt(String configName, String name, int defaultValue, int iteration) {
        JSONObject obj = loadConfig(configName);
    
        if (obj == null) return defaultValue;
    
        try {
            return obj.getInt(name + ":" + iteration);
        }
        catch (Exception ignored) {
            try {
                return obj.getInt(name);
            }
            catch (Exception ignored2) {
                return defaultValue;
            }
        }
    }
    
    public static String getString(String configName, String name, String defaultValue, int iteration) {
        JSONObject obj = loadConfig(configName);
    
        if (obj == null) return defaultValue;
    
        try {
            return obj.getString(name + ":" + iteration);
        }
        catch (Exception ignored) {
            try {
                return obj.getString(name);
            }
            catch (Exception ignored2) {
                return defaultValue;
            }
        }
    }
    
    public static String getUserID() {
        return EActivity.getUDID();
    }
    
    public static String getUserID(MultiDexApplication app) {
        return EActivity.getUDID(app);
    }
    
    public static void myOnCreate() {
        // Developer mode is true when native iapRespond(5, 0, 0) returns 1. It shortens the fetch
        // cache expiration from 3600 seconds to 0 below.
        developerMode = (ELib.iapRespond(5, 0, 0) == 1);
        analytics = FirebaseAnalytics.getInstance(EActivity.mainapp);
        analytics.setUserId(getUserID());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        
        // Posted with zero delay to the current thread's looper, so the fetch starts after the
        // calling code returns. Native code hears SwrveResUpd only after both fetch and activate
        // succeed, and a failure at either step is silent. The listeners are bound to
        // EActivity.mainapp as their activity scope.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                remoteConfig.fetch(developerMode ? 0 : 3600)
                        .addOnCompleteListener(EActivity.mainapp, new OnCompleteListener<Void>() {
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    remoteConfig
                                            .activate()
                                            .addOnCompleteListener(
                                                    EActivity.mainapp,
                                                    new OnCompleteListener<Boolean>() {
                                                        public void onComplete(Task<Boolean> task) {
                                                            if (task.isSuccessful()) ELib.SwrveResUpd();
                                                        }
                                                    });
                                }
                            }
                        });
            }
        }, 0);
    }
    
    public static void myOnResume() {
        // Reads the activity's current intent on every resume. The same dl extra is therefore
        // forwarded again on later resumes for as long as that intent stays in place.
        Bundle extras = EActivity.mainapp.getIntent().getExtras();
        
        if (extras != null) {
            Object dl = extras.get("dl");
            
            if (dl != null) ELib.AFDeepLink(dl.toString());
        }
    }
    
    /**
     * Each non-null value is stored as a user property through its toString(), and null values are
     * skipped.
     */
    public static void profile(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        
        for (String key : keys) {
            Object v = bundle.get(key);
            
            if (v != null) analytics.setUserProperty(key, v.toString());
        }
    }
    
    public static void sendGAID() {
        // Runs on its own thread because getAdvertisingIdInfo blocks. The id is logged as a "gaid"
        // event only when ad tracking is not limited, and any failure is dropped.
        new Thread() {
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(EActivity.mainapp.getApplicationContext());
                    
                    if (info != null && !info.isLimitAdTrackingEnabled())
                        event("gaid", "gaid", info.getId());
                } catch (Exception ignored) {
                }
            }
        }.start();
    }
    
    public Bitmap notificationImage;
    public static boolean developerMode;
    
    /**
     * Only data messages with at least one entry produce a notification. Title and text keys use
     * the first two letters of the default locale, lowercased: "de_DE" gives "deTitle" and
     * "deText". If that title is missing, both title and text switch to the "en" keys.
     */
    public void onMessageReceived(RemoteMessage msg) {
        if (msg.getData().size() > 0) {
            String loc = Locale.getDefault().toString().substring(0, 2).toLowerCase();
            String title = msg.getData().get(loc + "Title");
            
            if (title == null) {
                loc = "en";
                title = msg.getData().get(loc + "Title");
            }
            String text = msg.getData().get(loc + "Text");
            String imageURL = msg.getData().get("image");
            notificationImage = null;
            
            if (imageURL != null) {
                // "**" in the image URL is replaced by the chosen language code, so the image
                // matches the language of the text.
                imageURL = imageURL.replace("**", loc);
                
                try {
                    // The image is downloaded synchronously before the notification is built. Any
                    // failure is logged and the notification is posted without a picture.
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageURL).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    
                    try (InputStream input = connection.getInputStream()) {
                        notificationImage = BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationImage = null;
                }
            }
    
            String dl = msg.getData().get("dl");
            Bitmap bigPicture = notificationImage;
    
            Intent intent = new Intent(this, EActivity.class);
            // CLEAR_TOP with SINGLE_TOP targets an existing EActivity instead of stacking a new
            // one, and the dl extra is what myOnResume later reads.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    
            if (dl != null) intent.putExtra("dl", dl);
    
            PendingIntent pendingIntent;
    
            // FLAG_IMMUTABLE is added only from API 23, where it exists. With request code 0 and
            // FLAG_UPDATE_CURRENT, each new notification's intent extras replace the previous
            // pending intent's extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    
            // The channel id must match the channel created below. Because notify uses id 0, each
            // message replaces the previous notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "grz_chl");
            builder.notification.icon = R.mipmap.ic_launcher;
            builder.priority = Notification.PRIORITY_DEFAULT;
            builder.notification.when = System.currentTimeMillis();
            builder.setContentTitle(title);
            builder.contentText = NotificationCompat.Builder.limitLength(text);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.contentIntent = pendingIntent;
    
            // The same downloaded bitmap serves as the large icon and as the expanded big-picture
            // image.
            if (bigPicture != null) {
                builder.setLargeIcon(bigPicture);
                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                IconCompat icon = new IconCompat(IconCompat.TYPE_BITMAP);
                icon.mObj1 = bigPicture;
                notificationStyle.picture = icon;
                builder.setStyle(notificationStyle);
            }
            // From Android 8 on, a notification shows only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("grz_chl", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(0, builder.build());
        }
    }
    
    public void onNewToken(String s) {
        // The new token itself is not used; each token change subscribes this device to the "all"
        // and "android" topics again.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        FirebaseMessaging.getInstance().subscribeToTopic("android");
    }
}
