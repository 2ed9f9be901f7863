package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity delegate: g(feature) requests a window feature.
 */
public class u_2 {
    private final Activity activity;

    u_2(Activity activity) {
        this.activity = activity;
    }

    public boolean g(int feature) {
        return activity.getWindow().requestFeature(feature);
    }
}
