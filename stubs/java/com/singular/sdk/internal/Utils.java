package com.singular.sdk.internal;

import android.util.Log;

/**
 * Stand-in for the Singular SDK's utilities: isEmptyOrNull tells an empty name, logFailure logs a
 * failure.
 */
public class Utils {
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void logFailure(Throwable failure) {
        Log.e("Singular", "failure", failure);
    }
}
