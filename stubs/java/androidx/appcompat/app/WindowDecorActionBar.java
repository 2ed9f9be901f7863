package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for AppCompat's action bar: mHiddenByApp marks it hidden by the app, updateVisibility
 * shows or hides the window's action bar, where the window has one.
 */
public class WindowDecorActionBar {
    private final Activity activity;
    public boolean mHiddenByApp;

    WindowDecorActionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike AppCompat's, the argument alone decides here, and mHiddenByApp is never read.
     */
    public void updateVisibility(boolean show) {
        ActionBar bar = activity.getActionBar();
        if (bar == null) return;
        if (show) bar.show();
        else bar.hide();
    }
}
