package com.singular.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the attribution SDK's worker: a handler, a. b(context, reporting) gives the
 * failure reporter, whose handler is null when there is no context or reporting is off.
 */
public class p0_2 {
    public final Handler a;

    p0_2(Handler handler) {
        a = handler;
    }

    public Handler a() {
        return a;
    }

    public static p0_2 b(Context context, boolean reporting) {
        return new p0_2(context != null && reporting ? new Handler(Looper.getMainLooper()) : null);
    }
}
