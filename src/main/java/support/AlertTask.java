/*
 * Builds and shows an AlertDialog from the engine's strings and numbers. Each button is wired to
 * ELib.callback with its own setting and the userData both buttons share.
 */
package support;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

/**
 * Shows the engine's alert. Note the order of the arguments, which is showAlert's: settings2
 * comes before userData and settings1. Cancel answers with settings1, ok with settings2.
 */
public class AlertTask implements Runnable {
    public final String title, message, cancel, ok;
    public final long settings2, userData, settings1;

    public AlertTask(String title, String message, String cancel, String ok, long settings2, long userData, long settings1) {
        this.title = title;
        this.message = message;
        this.cancel = cancel;
        this.ok = ok;
        this.settings2 = settings2;
        this.userData = userData;
        this.settings1 = settings1;
    }

    /**
     * A button is added only for a label that is given.
     */
    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EActivity.mainapp)
                .setTitle(title)
                .setMessage(message);
        // A null or empty label leaves the button out, which the tests see as a hidden negative
        // button when cancel is null.
        if (cancel != null && cancel.length() > 0) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clicking either button also closes the dialog, which is AlertDialog's
                    // default, so the engine hears exactly one callback per showing.
                    ELib.callback(settings1, userData);
                }
            });
        }
        if (ok != null && ok.length() > 0) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ELib.callback(settings2, userData);
                }
            });
        }
        // show builds and displays the dialog at once, which needs the activity's UI thread.
        builder.show();
    }
}
