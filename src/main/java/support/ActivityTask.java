/*
 * A Runnable carrying one action code that acts on EActivity.mainapp when run; any code other than
 * 1 or 2 does nothing.
 */
package support;

import com.gardato.engine.EActivity;

/**
 * Work that EActivity posts to the UI thread: 1 hides the system UI, 2 finishes the app.
 */
public final class ActivityTask implements Runnable {
    public final int action;

    public ActivityTask(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 1:
                EActivity.mainapp.hideSystemUi();
                break;
            case 2:
                EActivity.mainapp.finish();
                break;
        }
    }
}
