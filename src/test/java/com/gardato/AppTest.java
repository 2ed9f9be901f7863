/*
 * Base for the Robolectric tests. Before each test it resets the shared statics and registers the
 * store field as the service behind the billing bind intent. launch builds EActivity through
 * resume and drains the main looper, and after each test the engine thread is stopped and billing
 * unbound. The helpers read ShadowELib's record of engine calls, and await polls for calls made
 * from the engine thread.
 */
package com.gardato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import billing.BillingStandIn;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import shadows.ShadowELib;
import support.BackgroundWorker;

/**
 * Launches the app as Android does, with the billing stand-in bound as the host binds the Play
 * Store, and ends the engine thread after each test. The app's statics live as long as the
 * process, which here spans the tests, so the ones a launch depends on start over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * JUnit makes a new instance for each test, so the products and purchases one test adds never
     * reach another.
     */
    protected final BillingStandIn store = new BillingStandIn();
    protected ActivityController<EActivity> controller;
    protected EActivity activity;

    @Before
    public void startOver() {
        ShadowELib.clear();
        EActivity.lastRotation = -1;
        EActivity.requestedOrientation = -1;
        EActivity.udid = null;
        // Binding the same action and package that EIAP.init uses hands EIAP the store field's
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    protected EActivity launch() {
        controller = Robolectric.buildActivity(EActivity.class).setup();
        activity = controller.get();
        // Runs work posted to the main looper, such as the billing connection and queued UI tasks,
        // before the test looks at the result.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopEngine() throws InterruptedException {
        BackgroundWorker worker = BackgroundWorker.instance;
        if (worker != null) {
            // Clearing running and notifying under the worker's lock wakes a paused loop, which
            // then finds running false and exits. Without the notify, a paused worker would wait
            // forever and join would time out.
            synchronized (worker) {
                worker.running = false;
                worker.notify();
            }
            worker.join(5000);
            // Cleared so the next launch does not find this ended thread.
            BackgroundWorker.instance = null;
        }
        // Unbinds billing so the next test binds afresh against its own store.
        if (activity != null) EIAP.onDestroy();
    }

    /** Waits up to five seconds for the engine to hear a call that starts with the prefix. */
    protected static String await(String prefix) throws InterruptedException {
        // 500 polls of 10 ms make the five seconds. Each poll scans the whole record, so a
        // matching call made earlier also counts.
        for (int i = 0; i < 500; i++) {
            for (String call : ShadowELib.record()) {
                if (call.startsWith(prefix)) return call;
            }
            Thread.sleep(10);
        }
        fail("the engine never heard " + prefix + " in " + ShadowELib.record());
        return null;
    }

    protected static boolean heard(String call) {
        return ShadowELib.record().contains(call);
    }

    /** The engine's record without its frames. */
    protected static List<String> record() {
        List<String> calls = ShadowELib.record();
        // Frames keep arriving from the engine thread, so removing them keeps the comparisons of
        // exact call sequences stable.
        calls.removeIf("gameloop()"::equals);
        return calls;
    }
}
