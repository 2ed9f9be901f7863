package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity: a plain Activity with the two members EActivity calls, its
 * delegate e() and its action bar f().
 */
public class AppCompatActivity extends Activity {
    private u_2 delegate;
    private c1_2 actionBar;

    public u_2 e() {
        if (delegate == null) delegate = new u_2(this);
        return delegate;
    }

    public c1_2 f() {
        if (actionBar == null) actionBar = new c1_2(this);
        return actionBar;
    }
}
