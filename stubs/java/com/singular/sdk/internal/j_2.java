package com.singular.sdk.internal;

import android.util.Log;

/**
 * Stand-in for the attribution SDK's failure report: no server, it logs the failure.
 */
public class j_2 implements Runnable {
    private final int kind;
    private final Throwable failure;

    public j_2(int kind, p0_2 reporter, Throwable failure) {
        this.kind = kind;
        this.failure = failure;
    }

    @Override
    public void run() {
        Log.e("Attribution", "failure of kind " + kind, failure);
    }
}
