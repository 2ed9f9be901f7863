package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity: a plain Activity with the two members EActivity calls, its
 * delegate and its action bar.
 */
public class AppCompatActivity extends Activity {
    private AppCompatDelegate delegate;
    private WindowDecorActionBar actionBar;

    public AppCompatDelegate getDelegate() {
        if (delegate == null) delegate = new AppCompatDelegate(this);
        return delegate;
    }

    /**
     * This never gives null, while AppCompat's gives null when the window has no action bar.
     */
    public WindowDecorActionBar getSupportActionBar() {
        if (actionBar == null) actionBar = new WindowDecorActionBar(this);
        return actionBar;
    }
}
