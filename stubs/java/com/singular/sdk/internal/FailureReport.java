package com.singular.sdk.internal;

import android.util.Log;

/**
 * Stand-in for the Singular SDK's failure report: no server, it logs the failure.
 */
public class FailureReport implements Runnable {
    private final int kind;
    private final Throwable failure;

    public FailureReport(int kind, SingularWorker reporter, Throwable failure) {
        this.kind = kind;
        this.failure = failure;
    }

    @Override
    public void run() {
        Log.e("Singular", "failure of kind " + kind, failure);
    }
}
