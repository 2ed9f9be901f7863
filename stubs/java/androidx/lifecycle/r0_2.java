package androidx.lifecycle;

import com.singular.sdk.internal.t0_2;

/**
 * Stand-in for the attribution SDK's task that applies the limit-data flag to its instance.
 */
public class r0_2 implements Runnable {
    private final t0_2 instance;
    private final boolean limit;

    public r0_2(t0_2 instance, boolean limit) {
        this.instance = instance;
        this.limit = limit;
    }

    @Override
    public void run() {
        instance.limitDataSharing = limit;
    }
}
