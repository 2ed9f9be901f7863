/*
 * Drives the Singular attribution SDK from static methods: creating its instance, sending revenue
 * and bundle-based events, and storing the data-sharing limit and custom user id. Several methods
 * reach into SDK internals directly, writing Singular.instance, appContext and reportingSetting
 * and posting tasks to the instance's worker handler. Runtime failures go to a FailureReport
 * posted on the reporter's handler after that handler's queue is cleared, and errors during
 * reporting are swallowed. limitData and setUserId do nothing until the SDK reports itself
 * initialized.
 */
package com.gardato.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.gardato.engine.EActivity;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.internal.FailureReport;
import com.singular.sdk.internal.LimitDataSharingTask;
import com.singular.sdk.internal.SingularInstance;
import com.singular.sdk.internal.SingularWorker;
import com.singular.sdk.internal.UserInfo;
import com.singular.sdk.internal.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SingularSDK {
    public static void iapComplete(String eventName, double value, String currency) {
        // Alternating key/value pairs. The loop takes i = 0, 2, 4 and puts three entries: "pcc"
        // for currency, "r" for value and "is_revenue_event" true.
        Object[] args = {"pcc", currency, "r", value, "is_revenue_event", Boolean.TRUE};
    
        try {
            // Sent only when the SDK is initialized and the name is non-empty. A JSONException,
            // for example from a NaN or infinite value, silently drops the event.
            if (Singular.isInitialized() && !Utils.isEmptyOrNull(eventName)) {
                try {
                    JSONObject eventArgs = new JSONObject();
                    
                    for (int i = 0; i < args.length; i += 2) eventArgs.put((String) args[i], args[i + 1]);
                    
                    Singular.trackEvent(eventName, eventArgs);
                } catch (JSONException ignored) {
                }
            }
        } catch (RuntimeException re) {
            // hand the failure to the SDK's exception reporter
            try {
                // The reporter is built from the context and setting saved by onCreate.
                // removeCallbacksAndMessages(null) empties the handler's queue, so the report is
                // the next item it runs.
                SingularWorker reporter = SingularWorker.reporter(Singular.appContext, Singular.reportingSetting);
                Handler handler = reporter.handler;
                
                if (handler != null) {
                    FailureReport report = new FailureReport(3, reporter, re);
                    handler.removeCallbacksAndMessages(null);
                    handler.post(report);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    
    /**
     * Null name or bundle is ignored, and null values are skipped. Each put is guarded separately,
     * so one rejected value such as a NaN double drops only its own key. Initialization is not
     * checked here.
     */
    public static void event(String eventName, Bundle b) {
        if (eventName == null || b == null) return;
        
        JSONObject eventArgs = new JSONObject();
    
        for (String key : b.keySet()) {
            try {
                Object v = b.get(key);
            
                if (v != null) eventArgs.put(key, v);
            } catch (Exception ignored) {
            }
        }
        Singular.trackEvent(eventName, eventArgs);
    }
    
    public static void limitData(boolean limitDataSharing) {
        if (!Singular.isInitialized()) return;
        
        // commit() writes the flag synchronously, so it is stored before the worker task is
        // posted; that task receives the same boolean.
        SharedPreferences.Editor editor = Singular.instance.getPreferences().edit();
        editor.putBoolean("limit_data_sharing", limitDataSharing);
        editor.commit();
    
        SingularInstance instance = Singular.instance;
    
        if (limitDataSharing) instance.worker.getHandler().post(new LimitDataSharingTask(instance, true));
        else instance.worker.getHandler().post(new LimitDataSharingTask(instance, false));
    }
    
    public static void onCreate(Bundle savedInstanceState) {
        SingularConfig config = new SingularConfig();
        // The config carries the shared user id from MSWRVE, and savedInstanceState is not used. A
        // null application context skips setup entirely.
        config.customUserId = MSWRVE.getUserID();
    
        Context context = EActivity.mainapp.getApplicationContext();
    
        if (context != null) {
            try {
                // Records whether an earlier instance existed before it is replaced, and the check
                // below depends on that.
                Singular.wasInitialized = Singular.instance != null;
                Singular.instance = SingularInstance.create(context, config);
            
                if (Singular.wasInitialized) {
                    // throws when the new instance has no config, which is reported below
                    Singular.instance.config.getClass();
                }
            
                // Saved only after creation succeeds, so a failure report in the catch below uses
                // the values from any earlier successful run.
                Singular.appContext = context.getApplicationContext();
                Singular.reportingSetting = config.reportingSetting;
            
            } catch (IOException io) {
                Utils.logFailure(io);
                // An I/O failure during creation leaves no instance, so isInitialized-gated
                // methods then do nothing.
                Singular.instance = null;
            } catch (RuntimeException re) {
                try {
                    SingularWorker reporter = SingularWorker.reporter(Singular.appContext, Singular.reportingSetting);
                    Handler handler = reporter.handler;
                    
                    if (handler != null) {
                        FailureReport report = new FailureReport(3, reporter, re);
                        handler.removeCallbacksAndMessages(null);
                        handler.post(report);
                    }
                } catch (RuntimeException ignored) {
                }
                Utils.logFailure(re);
            }
        }
    }
    
    public static void setUserId(String userId) {
        try {
            // Does nothing until the tracker is initialized. The stored id and the live copy in
            // userInfo are then updated together.
            if (!Singular.isInitialized()) return;
        
            SingularInstance instance = Singular.instance;
            SharedPreferences.Editor editor = instance.getPreferences().edit();
            // Written with commit(), so the stored id is persisted before the live copy changes.
            // If userInfo is null, only the stored value is updated.
            editor.putString("custom_user_id", userId);
            editor.commit();
        
            UserInfo userInfo = instance.userInfo;
        
            if (userInfo != null) userInfo.customUserId = userId;
        
        } catch (RuntimeException re) {
            try {
                SingularWorker reporter = SingularWorker.reporter(Singular.appContext, Singular.reportingSetting);
                Handler handler = reporter.handler;
                
                if (handler != null) {
                    FailureReport report = new FailureReport(3, reporter, re);
                    handler.removeCallbacksAndMessages(null);
                    handler.post(report);
                }
            } catch (RuntimeException ignored) {
            }
            Utils.logFailure(re);
        }
    }
}
