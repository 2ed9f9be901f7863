package com.singular.sdk.internal;

import android.util.Log;

/**
 * Stand-in for the attribution SDK's utilities: f tells an empty name, a logs a failure.
 */
public class y0_2 {
    public static boolean f(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void a(Throwable failure) {
        Log.e("Attribution", "failure", failure);
    }
}
