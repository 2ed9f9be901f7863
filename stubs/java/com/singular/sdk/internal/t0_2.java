package com.singular.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import attribution.AttributionConfig;

import java.io.IOException;

/**
 * Stand-in for the attribution SDK's instance: its preferences (real SharedPreferences), its
 * worker c, the config d it was made with, its user info f, and the limit-data flag.
 */
public class t0_2 {
    private SharedPreferences prefs;
    public p0_2 c;
    public AttributionConfig d;
    public x_2 f;
    public boolean limitDataSharing;

    public static t0_2 a(Context context, AttributionConfig config) throws IOException {
        t0_2 sdk = new t0_2();
        sdk.prefs = context.getSharedPreferences("singular-pref-session", 0);
        sdk.c = new p0_2(new Handler(Looper.getMainLooper()));
        sdk.d = config;
        sdk.f = new x_2();
        sdk.f.E = config.customUserId;
        sdk.limitDataSharing = sdk.prefs.getBoolean("limit_data_sharing", false);
        return sdk;
    }

    public SharedPreferences b() {
        return prefs;
    }
}
