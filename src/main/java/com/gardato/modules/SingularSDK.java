package com.gardato.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.r0_2;

import com.gardato.engine.EActivity;
import com.singular.sdk.internal.j_2;
import com.singular.sdk.internal.p0_2;
import com.singular.sdk.internal.t0_2;
import com.singular.sdk.internal.x_2;
import com.singular.sdk.internal.y0_2;

import attribution.AttributionConfig;
import attribution.AttributionTracker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SingularSDK {
    public static void iapComplete(String eventName, double value, String currency) {
        // Flat key/value pairs read two at a time, so the array length must stay even. Here "pcc"
        // maps to the currency, "r" to the value and "is_revenue_event" to true.
        Object[] args = {"pcc", currency, "r", value, "is_revenue_event", Boolean.TRUE};
    
        try {
            if (AttributionTracker.isInitialized() && !y0_2.f(eventName)) {
                try {
                    JSONObject eventArgs = new JSONObject();
                    
                    for (int i = 0; i < args.length; i += 2) eventArgs.put((String) args[i], args[i + 1]);
                    
                    AttributionTracker.trackEvent(eventName, eventArgs);
                } catch (JSONException ignored) {
                }
            }
        } catch (RuntimeException re) {
            // hand the failure to the SDK's exception reporter
            try {
                p0_2 reporter = p0_2.b(AttributionTracker.appContext, AttributionTracker.reportingSetting);
                Handler handler = reporter.a;
                
                if (handler != null) {
                    j_2 report = new j_2(3, reporter, re);
                    // Pending callbacks on that handler are cleared first, so only this report
                    // stays queued.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(report);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    
    public static void event(String eventName, Bundle b) {
        // A null name or bundle is ignored. Entries that are null or fail to convert are dropped
        // one at a time, and the rest are still sent.
        if (eventName == null || b == null) return;
        
        JSONObject eventArgs = new JSONObject();
    
        for (String key : b.keySet()) {
            try {
                Object v = b.get(key);
            
                if (v != null) eventArgs.put(key, v);
            } catch (Exception ignored) {
            }
        }
        AttributionTracker.trackEvent(eventName, eventArgs);
    }
    
    public static void limitData(boolean LDPU) {
        if (!AttributionTracker.isInitialized()) return;
        
        SharedPreferences.Editor editor = AttributionTracker.instance.b().edit();
        editor.putBoolean("limit_data_sharing", LDPU);
        // commit writes synchronously, so the stored flag is in place before the change is posted
        // to the instance.
        editor.commit();
    
        t0_2 instance = AttributionTracker.instance;
    
        if (LDPU) instance.c.a().post(new r0_2(instance, true));
        else instance.c.a().post(new r0_2(instance, false));
    }
    
    public static void onCreate(Bundle savedInstanceState) {
        AttributionConfig config = new AttributionConfig();
        config.customUserId = MSWRVE.getUserID();
    
        Context context = EActivity.mainapp.getApplicationContext();
    
        if (context != null) {
            try {
                // Records whether an instance already existed before it is replaced.
                AttributionTracker.wasInitialized = AttributionTracker.instance != null;
                AttributionTracker.instance = t0_2.a(context, config);
            
                if (AttributionTracker.wasInitialized) {
                    // throws when the new instance has no d, which is reported below
                    AttributionTracker.instance.d.getClass();
                }
            
                // Set only after a successful creation, so the failure reporter below uses the
                // values from an earlier successful call, or null on the first.
                AttributionTracker.appContext = context.getApplicationContext();
                AttributionTracker.reportingSetting = config.reportingSetting;
            
            } catch (IOException io) {
                y0_2.a(io);
                AttributionTracker.instance = null;
            } catch (RuntimeException re) {
                try {
                    p0_2 reporter = p0_2.b(AttributionTracker.appContext, AttributionTracker.reportingSetting);
                    Handler handler = reporter.a;
                    
                    if (handler != null) {
                        j_2 report = new j_2(3, reporter, re);
                        handler.removeCallbacksAndMessages(null);
                        handler.post(report);
                    }
                } catch (RuntimeException ignored) {
                }
                y0_2.a(re);
            }
        }
    }
    
    public static void setUserId(String userId) {
        try {
            // Does nothing until the tracker is initialized. The stored id and the live copy in f
            // are then updated together.
            if (!AttributionTracker.isInitialized()) return;
        
            t0_2 ssdk = AttributionTracker.instance;
            SharedPreferences.Editor editor = ssdk.b().edit();
            editor.putString("custom_user_id", userId);
            editor.commit();
        
            x_2 si = ssdk.f;
        
            if (si != null) si.E = userId;
        
        } catch (RuntimeException re) {
            try {
                p0_2 reporter = p0_2.b(AttributionTracker.appContext, AttributionTracker.reportingSetting);
                Handler handler = reporter.a;
                
                if (handler != null) {
                    j_2 report = new j_2(3, reporter, re);
                    handler.removeCallbacksAndMessages(null);
                    handler.post(report);
                }
            } catch (RuntimeException ignored) {
            }
            y0_2.a(re);
        }
    }
}
