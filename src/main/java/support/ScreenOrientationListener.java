/*
 * Turns the sensor's angle updates into calls to EActivity.updateOrientation and skips
 * ORIENTATION_UNKNOWN, which comes when the device lies nearly flat. EActivity decides whether the
 * rotation really changed, so many angle updates report only once.
 */
package support;

import android.content.Context;
import android.view.OrientationEventListener;

import com.gardato.engine.EActivity;

/**
 * A change of the device's angle makes EActivity check the display's rotation.
 */
public class ScreenOrientationListener extends OrientationEventListener {
    public ScreenOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            EActivity.updateOrientation();
        }
    }
}
