package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for AppCompat's action bar: q marks it hidden by the app, e(show) shows or hides the
 * window's action bar, where the window has one.
 */
public class c1_2 {
    private final Activity activity;
    public boolean q;

    c1_2(Activity activity) {
        this.activity = activity;
    }

    public void e(boolean show) {
        ActionBar bar = activity.getActionBar();
        if (bar == null) return;
        if (show) bar.show();
        else bar.hide();
    }
}
