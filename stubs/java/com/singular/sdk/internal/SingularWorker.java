package com.singular.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Singular SDK's worker: a handler. reporter(context, reporting) gives the
 * failure reporter, whose handler is null when there is no context or reporting is off.
 */
public class SingularWorker {
    public final Handler handler;

    SingularWorker(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public static SingularWorker reporter(Context context, boolean reporting) {
        return new SingularWorker(context != null && reporting ? new Handler(Looper.getMainLooper()) : null);
    }
}
