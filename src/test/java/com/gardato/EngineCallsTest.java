/*
 * Exercises the calls that the engine and Android make into EActivity and the support classes:
 * lifecycle, input, orientation, music and sound, HTTP, alerts, device facts and system actions.
 * RecordingSoundPool replaces SoundPool through Robolectric, so sound tests can read the volume
 * and rate set on each stream and fire the load listener by hand. Tests that involve the engine
 * thread wait on ShadowELib's record with await, and those that post to the UI thread drain the
 * main looper with idle.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;
import com.gardato.modules.MSWRVE;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.CRC32;

import shadows.ShadowELib;
import support.BackgroundWorker;

/**
 * The engine's calls into EActivity and support/, each from the start that the engine or Android
 * gives it.
 */
@Config(shadows = RecordingSoundPool.class)
public class EngineCallsTest extends AppTest {
    @Test
    public void createSetsUpWindowEngineAndModules() {
        launch();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // Masks off all other window flags, so only fullscreen and keep-screen-on are compared.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                window.flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // The decor's system UI flags must equal exactly the value that hiding the system UI sets.
        assertEquals(5895, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(activity.getSupportActionBar().mHiddenByApp);
        assertTrue(activity.mainView.getParent() != null && activity.mainView.isFocusable());
        assertNotNull(MSWRVE.analytics);
        // The billing bind made at startup has connected by the time launch's idle returns.
        assertTrue(EIAP.isBillingAvailable());
        assertFalse("a tall display at rotation 0 is naturally portrait", EActivity.landscape);
        assertTrue(heard("didRotate(8)"));
    }

    @Test
    public void naturalLandscapeDisplayReportsLandscapeCodes() {
        // An 800 by 480 display at rotation 0 is naturally landscape, which turns the landscape
        // flag on and makes the reported code 4 instead of 8.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setWidth(800);
        display.setHeight(480);
        launch();
        assertTrue(EActivity.landscape);
        assertEquals(1, EActivity.helper(14, 0, 0));
        assertTrue(heard("didRotate(4)"));
    }

    @Test
    public void pauseAndResumeReachEngineSoundsAndOrientationListener() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer must exist for the orientation listener to register. Clearing the
        // static listener makes launch create a fresh one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EActivity.orientationListener = null;
        launch();
        // Waits for the engine thread to run frames, so its ELib.init has finished.
        await("gameloop(");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        loadedSound();
        EActivity.mscplay(0);
        // A nonzero stream id shows that the slot is playing.
        assertTrue(EActivity.soundStreamIds[0] != 0);

        // Pausing stops sound streams, unregisters the orientation listener and pauses the worker,
        // which reports paused(true) and then waits.
        controller.pause();
        await("paused(true)");
        assertEquals(0, EActivity.soundStreamIds[0]);
        assertEquals(0, shadowOf(sensors).getListeners().size());
        // While the worker waits the record must not grow for 100 ms; any new gameloop entry would
        // fail this.
        int frames = ShadowELib.record().size();
        Thread.sleep(100);
        assertEquals("no frame while paused", frames, ShadowELib.record().size());

        controller.resume();
        await("paused(false)");
        assertTrue("the looping stream starts again", EActivity.soundStreamIds[0] != 0);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void finishStopsTheEngineThreadAndEndsTheProcess() throws Exception {
        launch();
        BackgroundWorker worker = BackgroundWorker.instance;
        await("gameloop(");
        // Allows everything except System.exit, which becomes an exception, so the test sees the
        // exit status and the JVM stays alive.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(trap);
        try {
            // finishApp must exit with status 0. The checks after the catch show that it already
            // stopped the worker, finished the activity and dropped billing.
            EActivity.finishApp();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so no later test inherits the trap.
            System.setSecurityManager(null);
        }
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertTrue(activity.isFinishing());
        assertFalse(EIAP.isBillingAvailable());
    }

    @Test
    public void touchesAndSizeReachTheEngine() {
        launch();
        assertTrue(heard("setSize(" + activity.mainView.getWidth() + ", " + activity.mainView.getHeight() + ")"));
        // Shifting 1 into the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to the
        // second pointer, index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[][] touches = {{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | second, 2}, {MotionEvent.ACTION_MOVE, 2},
                {MotionEvent.ACTION_POINTER_UP | second, 2}, {MotionEvent.ACTION_UP, 1}};
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            // Pointer ids 0 and 5 at (10, 20) and (30, 40) let the record show which pointer each
            // call carried.
            ids[i].id = 5 * i;
            at[i].x = 10 + 20 * i;
            at[i].y = 20 + 20 * i;
        }
        // Cleared so the startup calls don't come before the touches.
        ShadowELib.clear();
        for (int[] touch : touches) {
            // The second number is the pointer count. The first down and the last up carry only
            // pointer 0, and the events in between carry both.
            activity.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals("touchesBegan(0, 10.0, 20.0) touchesBegan(5, 30.0, 40.0) touchesMoved(0, 10.0, 20.0) touchesMoved(5, 30.0, 40.0) "
                + "touchesEnded(5, 30.0, 40.0) touchesEnded(0, 10.0, 20.0)", String.join(" ", record()));
    }

    @Test
    public void keysRunAndroidsHandlingOnlyWhenTheEngineAnswersTrue() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The recorded engine answers false by default, and onKeyDown then returns false; with the
        // answer set to true it returns true.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ShadowELib.answers.put("key", true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // key gets the key code, 4 for back, with true for down and false for up.
        assertTrue(heard("key(4, true)") && heard("key(4, false)"));
    }

    @Test
    public void softKeyboardTypesIntoTheEngineAndHidesTheUiAgain() {
        launch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EActivity.showKeyboard(true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // commitText on the view's own connection delivers the codes 72 and 105 for "Hi".
        activity.mainView.onCreateInputConnection(new EditorInfo()).commitText("Hi", 1);
        assertTrue(heard("keyboard(72)") && heard("keyboard(105)"));

        // Clearing the flags first shows that hiding the keyboard also puts the hidden system UI
        // back.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        EActivity.showKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(5895, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(EActivity.uiHidePending);
    }

    @Test
    public void orientationChangesAreReportedOnceAndRequestsMapToAndroidCodes() {
        launch();
        ShadowELib.clear();
        // The rotation is still the 0 reported at launch, so an angle change alone reports
        // nothing.
        EActivity.orientationListener.onOrientationChanged(10);
        assertTrue("no change, no report", record().isEmpty());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Two angle updates after the display turns to ROTATION_90 give a single didRotate(4),
        // because only a change from the last reported rotation is sent.
        EActivity.orientationListener.onOrientationChanged(90);
        EActivity.orientationListener.onOrientationChanged(95);
        assertEquals("[didRotate(4)]", record().toString());

        // Each pair is an engine request and the orientation the activity must end up requesting;
        // 3 maps to -1.
        int[][] codes = {{1, 8}, {2, 9}, {4, 0}, {5, 6}, {8, 1}, {10, 7}, {3, -1}};
        for (int[] code : codes) {
            EActivity.setOrientation(code[0]);
            assertEquals(code[1], activity.getRequestedOrientation());
        }
        EActivity.setOrientation(4);
        controller.pause().resume();
        assertEquals("a request comes back on resume", 0, activity.getRequestedOrientation());
        assertEquals(0, EActivity.helper(14, 0, 0));
    }

    @Test
    public void musicLoadsPlaysSeeksAndRewindsWhenFinished() {
        launch();
        // Every source reports a length of 1000 ms and no preparation delay, so playback can run
        // to its end in looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An asset that doesn't exist fails to load and leaves no player.
        assertFalse(EActivity.bgload("missing.ogg"));
        assertNull(EActivity.musicPlayer);
        assertTrue(EActivity.bgload("silence.wav"));
        assertFalse("one track at a time", EActivity.bgload("silence.wav"));

        // The second argument is the start position in ms, which bgSeek(-1) reads back as 300
        // without moving the track.
        EActivity.bgplay(false, 300);
        idle();
        assertTrue(EActivity.bgisplaying());
        assertEquals(300, EActivity.bgSeek(-1));
        EActivity.bgvol(0.5f);
        EActivity.bgstop();
        assertFalse(EActivity.bgisplaying());
        assertEquals(0, EActivity.bgSeek(800));
        EActivity.bgplay(false, 0);
        // A start of 0 leaves the position at 800 from the seek. 300 ms of looper time then passes
        // the 1000 ms end, and the completion listener rewinds to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse("finished", EActivity.bgisplaying());
        assertEquals("a finished track goes back to its start", 0, EActivity.bgSeek(-1));

        EActivity.bgunload();
        assertNull(EActivity.musicPlayer);
        assertFalse(EActivity.bgisplaying());
    }

    /** Starts the pool and loads silence.wav into slot 0, reporting the load as the host. */
    private RecordingSoundPool loadedSound() throws Exception {
        // Clearing the pool and the count makes mscinit build a new pool, whose recording shadow
        // this test can reach.
        EActivity.soundPool = null;
        EActivity.pendingSoundLoads = 0;
        EActivity.mscinit(2);
        RecordingSoundPool pool = Shadow.extract(EActivity.soundPool);
        // mscloadsound blocks until its load completes, so it runs on its own thread while the
        // test reports the load itself.
        Thread loader = new Thread(() -> EActivity.mscloadsound(0, "silence.wav"));
        loader.start();
        // 100 ms gives the loader time to reach its wait, and it must still be alive since no load
        // was reported.
        Thread.sleep(100);
        assertTrue("mscloadsound waits for the load", loader.isAlive());
        // Firing the listener with the slot's load id and status 0 brings pendingSoundLoads back
        // down and frees the loader.
        pool.loadListener.onLoadComplete(EActivity.soundPool, EActivity.soundLoadIds[0], 0);
        loader.join(2000);
        assertFalse(loader.isAlive());
        return pool;
    }

    @Test
    public void soundEffectsPlayMutedStopByMutingAndUnload() throws Exception {
        launch();
        RecordingSoundPool pool = loadedSound();
        assertTrue(EActivity.soundLoadIds[0] != 0);
        EActivity.mscloadsound(1, "missing.wav");
        assertEquals("a failed load gives its count back", 0, EActivity.pendingSoundLoads);

        EActivity.mscplay(0);
        int stream = EActivity.soundStreamIds[0];
        assertTrue(stream != 0);
        EActivity.mscvolume(0, 1.5f);
        // mscvolume caps 1.5 at 0.99 on the stream.
        assertEquals(0.99f, pool.volumes.get(stream), 0);
        EActivity.mscpitch(0, 1.0f);
        // A pitch of 1.0 is set as rate 0.99, while 1.5 passes unchanged.
        assertEquals(0.99f, pool.rates.get(stream), 0);
        EActivity.mscpitch(0, 1.5f);
        assertEquals(1.5f, pool.rates.get(stream), 0);

        EActivity.mscstop(0);
        // mscstop mutes the stream with volume 0 instead of stopping it. Volume changes are then
        // ignored until the slot is played again.
        assertEquals(0f, pool.volumes.get(stream), 0);
        EActivity.mscvolume(0, 0.7f);
        assertEquals("a stopped slot stays silent", 0f, pool.volumes.get(stream), 0);
        EActivity.mscplay(0);
        assertEquals("the muted stream is kept", stream, EActivity.soundStreamIds[0]);
        EActivity.mscvolume(0, 0.7f);
        assertEquals(0.7f, pool.volumes.get(stream), 0);

        // mscclear drops looping on every slot, so pausing and resuming the pool does not restart
        // slot 0.
        EActivity.mscclear();
        assertFalse(EActivity.soundLooping[0]);
        EActivity.mscpaused(true);
        EActivity.mscpaused(false);
        assertEquals("a stopped slot does not come back", 0, EActivity.soundStreamIds[0]);
        // mscunload sets the slot's load id back to 0.
        EActivity.mscunload(0);
        assertEquals(0, EActivity.soundLoadIds[0]);
    }

    @Test
    public void httpPostHandsStatusAndBodyToTheEngine() throws Exception {
        launch();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the request body after "got " with status 201, so the record shows that both
            // the body and the status reached the engine.
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The engine's id 7 comes back as the last value of httpResponse.
            EActivity.httpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", 7, "score=3".getBytes(StandardCharsets.UTF_8), 4);
            assertEquals("httpResponse(201, got score=3, 7)", await("httpResponse("));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection is refused and HttpPostTask reports code 0 with
        // an empty body under id 8.
        EActivity.httpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", 8, new byte[0], 2);
        assertEquals("a failure reaches the engine too", "httpResponse(0, , 8)", await("httpResponse(0"));
    }

    @Test
    public void alertButtonsAnswerTheEngineWithTheirSettings() {
        launch();
        // Both buttons answer with 11 as the second value of callback, and each adds its own
        // setting, 21 or 22.
        EActivity.showAlert("Title", "Body", "No", "Yes", 11, 21, 22);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs anything the clicks posted before the record is read.
        idle();
        assertTrue(heard("callback(21, 11)") && heard("callback(22, 11)"));

        EActivity.showAlert("Only", "ok", null, "Ok", 1, 2, 3);
        // A null cancel label leaves the negative button hidden.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        launch();
        assertEquals("1.0", EActivity.getAppVersion());
        assertEquals(1, EActivity.getVersion());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4294967296 bytes is 4 GiB, which getRam reports as 4096, so it counts in MiB.
        memory.totalMem = 4294967296L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4096, EActivity.getRam());
        // Reads the real /sys of the machine running the test, so the expected core count and
        // frequency depend on that machine.
        File[] cpus = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        assertEquals(String.valueOf(cpus.length), MSWRVE.androidCPU(0));
        // Without a readable frequency file getCPU gives -1, so it is compared with that fact
        // rather than with a number.
        boolean knownFrequency = new File(cpus[0], "cpufreq/cpuinfo_max_freq").canRead();
        assertEquals(knownFrequency, EActivity.getCPU() > 0);
        assertEquals(String.valueOf(EActivity.getCPU()), MSWRVE.androidCPU(1));

        // Locale.US gives country US and the lowercased locale string en_us.
        Locale.setDefault(Locale.US);
        assertEquals("US", EActivity.getCountry());
        assertEquals("en_us", EActivity.getLocale());
        assertEquals(Build.VERSION.RELEASE, EActivity.getOS());
        assertEquals(35, EActivity.getOSint());
        ShadowBuild.setManufacturer("acme");
        // A model that already starts with the manufacturer is not prefixed again. A bare model
        // gets the capitalized manufacturer in front.
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", EActivity.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", EActivity.getDeviceName());
        assertEquals("", EActivity.capitalize(null));

        String udid = EActivity.getUDID();
        assertEquals(udid, EActivity.getUDID());
        // Clearing the cached udid forces it to be read again, and it still matches, so it is kept
        // beyond the static.
        EActivity.udid = null;
        launch();
        assertEquals("kept across launches", udid, EActivity.getUDID());

        // A package with no signatures gives -1. With one certificate, getSec is that
        // certificate's CRC32 cast to int.
        assertEquals(-1, EActivity.getSec());
        byte[] cert = {1, 2, 3};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature(cert)};
        CRC32 crc = new CRC32();
        crc.update(cert);
        assertEquals((int) crc.getValue(), EActivity.getSec());

        // readApk packs two numbers in one long: the high half is 844 for silence.wav and the low
        // half is positive. A missing asset gives 0.
        long apk = EActivity.readApk("silence.wav");
        assertEquals(844, apk >>> 32);
        assertTrue((apk & 0xffffffffL) > 0);
        assertEquals(0, EActivity.readApk("missing.wav"));

        assertTrue(EActivity.isOnline());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(EActivity.isOnline());
        assertTrue(EActivity.isPackageExists(activity.getPackageName()));
        assertFalse(EActivity.isPackageExists("com.example.none"));
        assertTrue(EActivity.isActivityExists(EActivity.class.getName()));
        assertFalse(EActivity.isActivityExists("com.example.None"));
        // toUrl keeps an escaped URL as it is and gives null for a string that can't be parsed.
        assertEquals("http://host/a%20b?q=1", EActivity.toUrl("http://host/a%20b?q=1").toString());
        assertNull(EActivity.toUrl("no url"));
    }

    @Test
    public void systemActions() throws Exception {
        launch();
        EActivity.copyToClipboard("code-42");
        assertEquals("code-42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        EActivity.vibrate(50);
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        EActivity.openURL("https://example.org/x");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/x", opened.getDataString());
        // The exact intent flags that openURL sets are compared as one number.
        assertEquals(0x48080000, opened.getFlags());

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.sec.android.app.samsungapps");
        // With the Samsung installer, helper(2, 1, 0) returns 0, starts the samsungapps link and
        // leaves a rating pending.
        assertEquals(0, EActivity.helper(2, 1, 0));
        assertEquals("samsungapps://ProductDetail/" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(EActivity.ratePending);
        // Unbinding first shows that the resume which clears ratePending also binds billing again.
        EIAP.onDestroy();
        controller.pause().resume();
        assertFalse(EActivity.ratePending);
        assertTrue("the pending rating connects billing again", EIAP.connection != null);

        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // hideUIDelay called from another thread queues the hide. The main looper hasn't run yet,
        // so the flag stays set until idle applies the hide.
        Thread engine = new Thread(EActivity::hideUIDelay);
        engine.start();
        engine.join();
        EActivity.hideUIDelay();
        assertTrue(EActivity.uiHidePending);
        idle();
        assertEquals(5895, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(EActivity.uiHidePending);

        // helper(11, 0, 0) answers 0. helper(15, 0, 0) answers 0 while audio focus is granted and
        // 1 once the focus request fails.
        assertEquals(0, EActivity.helper(11, 0, 0));
        assertEquals(0, EActivity.helper(15, 0, 0));
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(1, EActivity.helper(15, 0, 0));

        // Two request codes that billing ignores reach EActivity's result handler, and only one of
        // 5000 and 42 produces emailCallback(false).
        activity.onActivityResult(5000, 0, null);
        activity.onActivityResult(42, 0, null);
        assertEquals(1, record().stream().filter("emailCallback(false)"::equals).count());
    }
}
