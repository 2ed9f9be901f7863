package com.singular.sdk.internal;

/**
 * Stand-in for the Singular SDK's task that applies the limit-data flag to its instance.
 */
public class LimitDataSharingTask implements Runnable {
    private final SingularInstance instance;
    private final boolean limit;

    public LimitDataSharingTask(SingularInstance instance, boolean limit) {
        this.instance = instance;
        this.limit = limit;
    }

    @Override
    public void run() {
        instance.limitDataSharing = limit;
    }
}
