package com.singular.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.singular.sdk.SingularConfig;

import java.io.IOException;

/**
 * Stand-in for the Singular SDK's instance: its preferences (real SharedPreferences), its worker,
 * the config it was made with, its user info, and the limit-data flag.
 */
public class SingularInstance {
    private SharedPreferences prefs;
    public SingularWorker worker;
    public SingularConfig config;
    public UserInfo userInfo;
    public boolean limitDataSharing;

    public static SingularInstance create(Context context, SingularConfig config) throws IOException {
        SingularInstance sdk = new SingularInstance();
        sdk.prefs = context.getSharedPreferences("singular-pref-session", 0);
        sdk.worker = new SingularWorker(new Handler(Looper.getMainLooper()));
        sdk.config = config;
        sdk.userInfo = new UserInfo();
        sdk.userInfo.customUserId = config.customUserId;
        sdk.limitDataSharing = sdk.prefs.getBoolean("limit_data_sharing", false);
        return sdk;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }
}
