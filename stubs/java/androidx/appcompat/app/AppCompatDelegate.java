package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity delegate: requestWindowFeature requests a window feature.
 */
public class AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean requestWindowFeature(int feature) {
        return activity.getWindow().requestFeature(feature);
    }
}
