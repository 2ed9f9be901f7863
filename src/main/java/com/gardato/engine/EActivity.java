/*
 * Serves as the game's Android activity and as a set of static methods for music, sound effects,
 * device facts, store links, HTTP posts, orientation and system UI. Static helpers that touch the
 * platform reach it through mainapp, which onCreate sets before anything else, so they need the
 * activity to exist. Background music runs on one MediaPlayer through the bg* methods. Short
 * sounds run on a SoundPool addressed by slot, with three parallel arrays sized by mscinit. The
 * lifecycle callbacks connect these: onPause stops sound streams and pauses the BackgroundWorker;
 * onResume restarts looping streams, reapplies the requested orientation and wakes or starts the
 * worker; finish stops the worker and exits the process.
 */
package com.gardato.engine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.multidex.MultiDexApplication;

import com.anzu.sdk.Anzu;
import com.gardato.modules.AdMob;
import com.gardato.modules.DeviceInfo;
import com.gardato.modules.EIAP;
import com.gardato.modules.MSWRVE;
import com.gardato.modules.SingularSDK;

import support.ActivityTask;
import support.ScreenOrientationListener;
import support.SoundLoadListener;
import support.MusicCompletionListener;
import support.HttpPostTask;
import support.AlertTask;
import support.GameView;
import support.BackgroundWorker;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class EActivity extends AppCompatActivity {
    /**
     * The one live activity instance, assigned first thing in onCreate; static helpers below use
     * it for context, assets and system services, so they need onCreate to have run.
     */
    public static EActivity mainapp;
    public GameView mainView;
    public static ScreenOrientationListener orientationListener;
    public static SoundPool soundPool;
    public static int soundStreamCount;
    /**
     * Per-slot SoundPool sample IDs returned by load; 0 marks a slot with nothing loaded.
     */
    public static int[] soundLoadIds;
    /**
     * Per-slot IDs of the stream playing that slot's sound; 0 means no stream, which the msc*
     * methods treat as nothing to act on.
     */
    public static int[] soundStreamIds;
    /**
     * Per-slot flag set by mscplay and cleared by stop, unload and load; while false, mscvolume
     * forces volume 0 and mscpaused(false) does not restart the slot.
     */
    public static boolean[] soundLooping;
    public static MediaPlayer musicPlayer;
    /**
     * getAccel returns this array itself, so every holder of the result shares one three-element
     * store.
     */
    public static final double[] accelArray;
    /**
     * Count of SoundPool loads started but not finished; while above zero, mscpaused, mscpitch,
     * mscplay, mscstop and mscvolume return without touching streams.
     */
    public static int pendingSoundLoads;
    public static String udid;
    /**
     * True when the display's natural orientation at rotation 0 is landscape, as worked out in
     * onCreate; updateOrientation and helper code 14 read it.
     */
    public static boolean landscape;
    /**
     * Rotation last reported by updateOrientation, compared on each call so only changes are
     * reported.
     */
    public static int lastRotation;
    /**
     * Last code passed to setOrientation, reapplied in onResume; -1 means none has been requested.
     */
    public static int requestedOrientation;
    /**
     * Set by helper codes 2 and 3 when b is 1; the next onResume clears it and calls
     * EIAP.tryInitIaps.
     */
    public static boolean ratePending;

    /**
     * Deep-link prefixes indexed by store value 0 to 2; rateApp falls back to storeUrlPrefixes at
     * the same index.
     */
    public static final String[] marketUrlPrefixes;
    public static final String[] storeUrlPrefixes;
    /**
     * True while a system UI hide has been posted and hideSystemUi has not yet run, so repeated
     * requests collapse into one.
     */
    public static boolean uiHidePending;

    /**
     * Reads or sets the music position in milliseconds: last == -1 returns the current position,
     * any other value seeks there and returns 0; with no player loaded it returns 0.
     */
    public static int bgSeek(int last) {
        if (musicPlayer == null) {
            return 0;
        }
        if (last == -1) {
            return musicPlayer.getCurrentPosition();
        }
        musicPlayer.seekTo(last);
        return 0;
    }

    public static boolean bgisplaying() {
        if (musicPlayer == null) {
            return false;
        }
        return musicPlayer.isPlaying();
    }

    /**
     * Loads a music asset synchronously into a new player. Returns false if a player already
     * exists (bgunload must run first) or if opening or preparing fails; in that case the
     * half-built player is released and the field cleared, so a later call can retry.
     */
    public static boolean bgload(String name) {
        if (musicPlayer != null) {
            return false;
        }
        musicPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            afd = mainapp.getAssets().openFd(name);
            musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setOnCompletionListener(new MusicCompletionListener());
            musicPlayer.prepare();
            afd.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored2) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored3) {
                }
            }
            throw th;
        }
    }

    /**
     * Starts or resumes music; a seek of 0 or less keeps the current position, so after bgstop
     * playback continues where it paused.
     */
    public static void bgplay(boolean looping, int seek) {
        if (musicPlayer == null) {
            return;
        }
        musicPlayer.setLooping(looping);
        if (seek > 0) {
            musicPlayer.seekTo(seek);
        }
        musicPlayer.start();
    }

    /**
     * Pauses rather than stops, leaving the player prepared so bgplay can resume it.
     */
    public static void bgstop() {
        if (musicPlayer == null) {
            return;
        }
        if (musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Stops and releases the player and clears the field, which is what lets the next bgload
     * succeed.
     */
    public static void bgunload() {
        if (musicPlayer == null) {
            return;
        }
        if (musicPlayer.isPlaying()) {
            musicPlayer.stop();
        }
        musicPlayer.release();
        musicPlayer = null;
    }

    public static void bgvol(float v) {
        if (musicPlayer == null) {
            return;
        }
        musicPlayer.setVolume(v, v);
    }

    public static void copyToClipboard(String text) {
        ((ClipboardManager) mainapp.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", text));
    }

    public static void finishApp() {
        mainapp.runOnUiThread(new ActivityTask(2));
    }

    /**
     * Returns the shared array, not a copy, so callers see later updates and their writes reach
     * the field.
     */
    public static double[] getAccel() {
        return accelArray;
    }

    /**
     * Returns null if the package lookup fails.
     */
    public static String getAppVersion() {
        try {
            return mainapp.getPackageManager().getPackageInfo(mainapp.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Divides the maximum frequency in kHz by 1000 to give MHz, e.g. 2400000 kHz gives 2400.
     */
    public static int getCPU() {
        return Math.round(DeviceInfo.getCPUMaxFreqKHz() / 1000);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Builds a display name from the build's maker and model, capitalising only the first letter:
     * maker "zeta" with model "Z5" gives "Zeta Z5", while model "zeta Z5", which already starts
     * with the maker, gives "Zeta Z5" without repeating it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Returns an ID made once per install. The first call reads it from private preferences or, if
     * absent, creates a random UUID and stores it with commit, which writes before returning;
     * later calls return the cached static value. Synchronized so concurrent first calls cannot
     * create two IDs.
     */
    public static synchronized String getInstallUDID(Context context) {
        if (udid == null) {
            SharedPreferences prefs = context.getSharedPreferences("GRZ_UDID", Context.MODE_PRIVATE);
            udid = prefs.getString("GRZ_UDID", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("GRZ_UDID", udid);
                editor.commit();
            }
        }
        return udid;
    }

    public static String getLocale() {
        return Locale.getDefault().toString().toLowerCase();
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static int getOSint() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Converts total memory in bytes to MiB, e.g. 3221225472 bytes gives 3072.
     */
    public static int getRam() {
        return Math.round(DeviceInfo.getTotalMemory(mainapp) / 1048576L);
    }

    /**
     * Returns the CRC32 of the first signing certificate's bytes, cast from the unsigned 32-bit
     * checksum to int, so values at or above 2^31 come out negative; returns -1 when the lookup
     * throws.
     */
    public static int getSec() {
        try {
            byte[] cert = mainapp.getPackageManager().getPackageInfo(mainapp.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            CRC32 crc = new CRC32();
            crc.update(cert);
            return (int) crc.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getUDID() {
        return getInstallUDID(mainapp);
    }

    /**
     * Shares getInstallUDID's cached value with the other overload, but takes the application as
     * context, so it does not depend on mainapp.
     */
    public static String getUDID(MultiDexApplication app) {
        return getInstallUDID(app);
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersion() {
        try {
            return mainapp.getPackageManager().getPackageInfo(mainapp.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static URL toUrl(String urlStr) {
        try {
            String decoded = URLDecoder.decode(urlStr, "UTF-8");
            URL temp = new URL(decoded);
            URI uri = new URI(temp.getProtocol(), temp.getUserInfo(), temp.getHost(), temp.getPort(), temp.getPath(), temp.getQuery(), temp.getRef());
            return uri.toURL();
        } catch (Exception e) {
            try {
                return new URL(urlStr);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Dispatches numbered requests: a selects the action, b and c are its arguments, and the
     * result is 0 unless the action yields a flag or value. Codes matched by neither switch return
     * 0.
     */
    public static int helper(int a, int b, int c) {
        switch (a) {
            case 4:
                EIAP.init(true);
                return 0;
            case 5:
                EIAP.buy(b);
                return 0;
            case 7:
                return EIAP.isBillingAvailable() ? 1 : 0;
            case 8:
                return EIAP.isSMSBilling() ? 1 : 0;
            case 9:
                return EIAP.getStore();
            case 11:
                System.gc();
                return 0;
            case 12:
                EIAP.freePurchase(b, c);
                return 0;
            case 14:
                return landscape ? 1 : 0;
            case 15:
                // Returns 1 only when focus was requested and refused; a missing AudioManager or a
                // granted request gives 0.
                AudioManager am = (AudioManager) mainapp.getSystemService(Context.AUDIO_SERVICE);
                if (am != null && am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    return 1;
                }
                return 0;
            case 16:
                EIAP.autoRestore();
                return 0;
            case 17:
                Anzu.SetContext(mainapp.getApplicationContext());
                return 0;
        }

        switch (a) {
            case 2:
            case 3:
                // b == 1 also sets ratePending, so the next onResume runs EIAP.tryInitIaps.
                if (b == 1) {
                    ratePending = true;
                }
                rateApp();
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Posts at most one pending hide to the UI thread; until hideSystemUi clears uiHidePending,
     * further calls return at once.
     */
    public static void hideUIDelay() {
        if (uiHidePending) {
            return;
        }
        uiHidePending = true;
        mainapp.runOnUiThread(new ActivityTask(1));
    }

    /**
     * Runs the POST on a new thread whose priority comes from flags: bit 2 means minimum,
     * otherwise bit 4 means maximum, otherwise normal. With flags 6 both bits are set and bit 2
     * wins, giving minimum.
     */
    public static void httpPost(String url, long id, byte[] data, int flags) {
        Thread thread = new Thread(new HttpPostTask(url, id, data, flags));
        if ((flags & 2) != 0) {
            thread.setPriority(Thread.MIN_PRIORITY);
        } else if ((flags & 4) != 0) {
            thread.setPriority(Thread.MAX_PRIORITY);
        } else {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        thread.start();
    }

    /**
     * Null or empty input gives an empty string; a string already starting with an uppercase
     * letter comes back unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char c = s.charAt(0);
        return Character.isUpperCase(c) ? s : Character.toUpperCase(c) + s.substring(1);
    }

    /**
     * Checks whether this app declares the named activity class; NameNotFoundException yields
     * false.
     */
    public static boolean isActivityExists(String className) {
        ComponentName cn = new ComponentName(mainapp.getApplicationContext(), className);
        ActivityInfo activityInfo;
        try {
            activityInfo = mainapp.getPackageManager().getActivityInfo(cn, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            activityInfo = null;
        }
        return activityInfo != null;
    }

    /**
     * False when there is no active network or it is not connected.
     */
    public static boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) mainapp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Any lookup failure, including an unknown package, yields false.
     */
    public static boolean isPackageExists(String targetPackage) {
        try {
            ApplicationInfo info = mainapp.getPackageManager().getApplicationInfo(targetPackage, 0);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports a new display rotation to ELib as an orientation code and does nothing when the
     * rotation equals the last one reported. The same rotation maps differently by natural
     * orientation: ROTATION_90 with landscape false gives 4, and with landscape true gives 2.
     */
    public static void updateOrientation() {
        WindowManager windowManager = (WindowManager) mainapp.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == lastRotation) {
            return;
        }
        lastRotation = rotation;

        int orientation;
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = landscape ? 4 : 8;
                break;
            case Surface.ROTATION_90:
                orientation = landscape ? 2 : 4;
                break;
            case Surface.ROTATION_180:
                orientation = landscape ? 1 : 2;
                break;
            case Surface.ROTATION_270:
                orientation = landscape ? 8 : 1;
                break;
            // An unknown rotation value is not reported, though lastRotation has already taken it.
            default:
                return;
        }

        ELib.didRotate(orientation);
    }

    /**
     * Builds a VIEW intent for the URL with fixed launch flags; openURL and rateApp start it.
     */
    public static Intent viewIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(0x48080000);
        return i;
    }

    /**
     * Runs mscstop on every slot, muting each stream and clearing its looping flag while streams
     * and IDs stay in place.
     */
    public static void mscclear() {
        if (soundPool == null) {
            return;
        }
        for (int i = 0; i < soundStreamCount; i++) {
            mscstop(i);
        }
    }

    /**
     * Creates the pool and the three slot arrays once; later calls and non-positive counts are
     * ignored. The msc* methods that take a slot index the arrays directly, so they need this to
     * have run and slot to lie in 0..streamCount-1.
     */
    public static void mscinit(int streamCount) {
        if (soundPool != null || streamCount <= 0) {
            return;
        }
        soundStreamCount = streamCount;
        soundStreamIds = new int[streamCount];
        soundLoadIds = new int[streamCount];
        soundLooping = new boolean[streamCount];
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(streamCount)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
    }

    /**
     * Loads an asset into a slot and blocks the calling thread, polling every 50 ms, until
     * pendingSoundLoads drops to zero. The counter is raised before loading and lowered here only
     * when opening or loading throws, so a failed load does not leave the wait spinning. Looping
     * is cleared first, so the slot plays muted until mscplay runs.
     */
    public static void mscloadsound(int slot, String name) {
        pendingSoundLoads++;
        soundLooping[slot] = false;
        AssetFileDescriptor afd = null;
        try {
            afd = mainapp.getAssets().openFd(name);
            // Priority 1 is passed to load; the returned sample ID marks the slot as loaded.
            soundLoadIds[slot] = soundPool.load(afd, 1);
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            pendingSoundLoads--;
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored2) {
                }
            }
        } catch (Throwable th) {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored3) {
                }
            }
            throw th;
        }

        // Block until every pending load has been completed by the load listener.
        while (pendingSoundLoads > 0) {
            try {
                Thread.sleep(50);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * When pausing, stops every active stream and forgets its ID; when resuming, restarts only
     * slots that are loaded and still flagged as looping. Skipped entirely while loads are
     * pending, so slots stopped then stay stopped.
     */
    public static void mscpaused(boolean paused) {
        if (soundPool == null || pendingSoundLoads != 0) {
            return;
        }
        if (paused) {
            for (int i = 0; i < soundStreamCount; i++) {
                int streamId = soundStreamIds[i];
                if (streamId != 0) {
                    soundPool.stop(streamId);
                    soundStreamIds[i] = 0;
                }
            }
        } else {
            for (int i = 0; i < soundStreamCount; i++) {
                if (soundStreamIds[i] == 0) {
                    int loadId = soundLoadIds[i];
                    if (loadId != 0 && soundLooping[i]) {
                        // Starts at volume 0 with loop -1, repeating without end, and rate 0.99;
                        // mscvolume sets the audible level later.
                        soundStreamIds[i] = soundPool.play(loadId, 0.0f, 0.0f, 0, -1, 0.99f);
                    }
                }
            }
        }
    }

    /**
     * Changes the playback rate of the slot's stream; a pitch of exactly 1.0 is sent as 0.99, the
     * same rate streams start at, and other values pass through.
     */
    public static void mscpitch(int slot, float pitch) {
        int streamId = soundStreamIds[slot];
        if (streamId == 0) {
            return;
        }
        if (pendingSoundLoads != 0) {
            return;
        }
        float rate = pitch;
        if (pitch == 1.0f) {
            rate = 0.99f;
        }
        soundPool.setRate(streamId, rate);
    }

    /**
     * Marks the slot as playing before any early return, so even when no stream starts now (one
     * exists, nothing is loaded, or loads are pending) a later mscvolume or mscpaused(false)
     * treats it as playing. A new stream starts muted and loops forever.
     */
    public static void mscplay(int slot) {
        soundLooping[slot] = true;
        if (soundStreamIds[slot] != 0) {
            return;
        }
        if (soundLoadIds[slot] == 0) {
            return;
        }
        if (pendingSoundLoads != 0) {
            return;
        }
        soundStreamIds[slot] = soundPool.play(soundLoadIds[slot], 0.0f, 0.0f, 0, -1, 0.99f);
    }

    /**
     * Mutes rather than stops: the stream keeps running and its ID is kept, so a later mscplay
     * only sets the looping flag again and mscvolume can raise the volume.
     */
    public static void mscstop(int slot) {
        soundLooping[slot] = false;
        int streamId = soundStreamIds[slot];
        if (streamId == 0) {
            return;
        }
        if (pendingSoundLoads != 0) {
            return;
        }
        soundPool.setVolume(streamId, 0.0f, 0.0f);
    }

    /**
     * Stops any stream, unloads the sample and zeroes both IDs, leaving the slot empty; unlike the
     * other slot methods it does not wait for pending loads.
     */
    public static void mscunload(int slot) {
        soundLooping[slot] = false;
        if (soundLoadIds[slot] == 0) {
            return;
        }

        int streamId = soundStreamIds[slot];
        if (streamId != 0) {
            soundPool.stop(streamId);
            soundStreamIds[slot] = 0;
        }

        soundPool.unload(soundLoadIds[slot]);
        soundLoadIds[slot] = 0;
    }

    /**
     * Sets the stream volume, forced to 0 for slots not flagged as playing and capped at 0.99: 1.5
     * becomes 0.99, and 0.5 on a slot after mscstop becomes 0.
     */
    public static void mscvolume(int slot, float volume) {
        if (soundStreamIds[slot] == 0) {
            return;
        }
        if (pendingSoundLoads != 0) {
            return;
        }
        float vol = volume;
        if (!soundLooping[slot]) {
            vol = 0.0f;
        }
        vol = Math.min(0.99f, vol);
        soundPool.setVolume(soundStreamIds[slot], vol, vol);
    }

    /**
     * Failures to start a viewer, such as no app handling the URL, are swallowed.
     */
    public static void openURL(String url) {
        try {
            mainapp.startActivity(viewIntent(url));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the app's store page: store values outside 0..2 fall back to 0, the deep-link prefix
     * is tried first and the web prefix at the same index if that throws; a second failure is
     * ignored.
     */
    public static void rateApp() {
        int store = EIAP.getStore();
        if (store < 0 || store >= 3) {
            store = 0;
        }

        String pkg = mainapp.getPackageName();

        try {
            mainapp.startActivity(viewIntent(marketUrlPrefixes[store] + pkg));
        } catch (Exception e1) {
            try {
                mainapp.startActivity(viewIntent(storeUrlPrefixes[store] + pkg));
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Packs an asset's location in the APK into one long, or returns 0 if it cannot be opened.
     * With start offset 4096 and length 100 the result is 4096 | (100 << 32) = 429496733696; the
     * offset stays separable only while it is below 2^32.
     */
    public static long readApk(String path) {
        try {
            AssetFileDescriptor afd = mainapp.getAssets().openFd(path);
            if (afd == null) {
                return 0;
            }
            // Start offset in the low 32 bits, length in the high 32 bits.
            long result = (afd.getStartOffset()) | (afd.getLength() << 32);
            try {
                afd.close();
            } catch (Exception e) {
            }
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps engine orientation codes to platform requests, using the codes updateOrientation
     * reports (1 reverse landscape, 2 reverse portrait, 4 landscape, 8 portrait) plus 5 and 10 for
     * sensor-chosen landscape and portrait; any other code unlocks orientation. The code is stored
     * first so onResume can reapply it.
     */
    public static void setOrientation(int orientation) {
        requestedOrientation = orientation;
        switch (orientation) {
            case 1:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 2:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 4:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 5:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 8:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 10:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                mainapp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Shows the alert on the UI thread; AlertTask receives settings2 ahead of userData and
     * settings1.
     */
    public static void showAlert(String title, String message, String cancel, String ok, long userData, long settings1, long settings2) {
        mainapp.runOnUiThread(new AlertTask(title, message, cancel, ok, settings2, userData, settings1));
    }

    /**
     * Hiding the keyboard also schedules a system UI hide; with no input manager nothing happens.
     */
    public static void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) mainapp.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(mainapp.mainView, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(mainapp.mainView.getWindowToken(), 0);
            hideUIDelay();
        }
    }

    /**
     * Duration is in milliseconds.
     */
    public static void vibrate(int duration) {
        ((Vibrator) mainapp.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
    }

    /**
     * Releases ad and billing modules, tells the background worker to stop by clearing running and
     * waking it under its lock, then finishes and ends the whole process with System.exit.
     */
    @Override
    public final void finish() {
        AdMob.onDestroy(this);
        EIAP.onDestroy();

        BackgroundWorker worker = BackgroundWorker.instance;
        if (worker != null) {
            synchronized (worker) {
                worker.running = false;
                worker.notify();
            }
        }

        super.finish();
        System.exit(0);
    }

    /**
     * Hides system bars and the support action bar, ignoring failures from either, then clears
     * uiHidePending so hideUIDelay can post again.
     */
    public final void hideSystemUi() {
        // Immersive sticky fullscreen with hidden navigation.
        try {
            getWindow().getDecorView().setSystemUiVisibility(5895);
        } catch (Exception e) {
        }

        try {
            // Sets the action bar's hidden-by-app state directly and refreshes visibility only
            // when it was not already hidden.
            WindowDecorActionBar actionBar = getSupportActionBar();
            if (!actionBar.mHiddenByApp) {
                actionBar.mHiddenByApp = true;
                actionBar.updateVisibility(false);
            }
        } catch (Exception e) {
        }

        uiHidePending = false;
    }

    /**
     * Billing results are forwarded first; request codes 5000 and 5002 also call
     * ELib.emailCallback with false.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EIAP.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5000 || requestCode == 5002) {
            ELib.emailCallback(false);
        }
    }

    /**
     * Order matters: mainapp is set before hideSystemUi and updateOrientation use it, and window
     * features and flags are applied before super.onCreate and setContentView.
     */
    @Override
    public final void onCreate(Bundle savedState) {
        mainapp = this;
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();

        super.onCreate(savedState);

        MSWRVE.myOnCreate();
        EIAP.init(false);
        SingularSDK.onCreate(savedState);

        String rmsPath = null;
        try {
            File rmsDir = getDir("rms", MODE_PRIVATE);
            if (rmsDir != null) {
                rmsPath = rmsDir.getPath();
            }
        } catch (Exception e) {
        }

        String extPath = null;
        try {
            File extDir = getExternalFilesDir(null);
            if (extDir != null) {
                extPath = extDir.getAbsolutePath();
            }
        } catch (Exception e) {
        }

        // Passes the private rms directory and the external files directory to the engine; either
        // may be null if its lookup failed.
        ELib.setPaths(rmsPath, null, extPath);

        mainView = new GameView(this);
        setContentView(mainView);

        WindowManager wm = (WindowManager) mainapp.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Deduces the natural orientation from current size and rotation: a wide display at
        // rotation 0 or 180, or a tall one at 90 or 270, means natural landscape. A 1080x1920
        // display at ROTATION_90 therefore sets landscape true; a square display sets it false.
        int orientation;
        if (display.getWidth() < display.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (display.getWidth() > display.getHeight()) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_SQUARE;
        }

        int rotation = display.getRotation();

        boolean isLandscapeDefault = (orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270));

        landscape = isLandscapeDefault;

        if (orientationListener == null) {
            orientationListener = new ScreenOrientationListener(this);
        }
        // Reports the starting rotation unless it equals the one last reported.
        updateOrientation();
    }

    /**
     * Billing is torn down only when the activity is really finishing, so a destroy for recreation
     * keeps it; ads are released either way.
     */
    @Override
    public final void onDestroy() {
        boolean finishing = isFinishing();
        AdMob.onDestroy(this);
        if (finishing) {
            EIAP.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * ELib.key decides: true passes the key on to default handling, false returns without it and
     * reports the event as not handled.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (ELib.key(keyCode, true)) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (ELib.key(keyCode, false)) {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Replaces the stored intent so getIntent returns the newest one.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * Disables the orientation listener, flags the worker as paused without waking it, and stops
     * sound streams before the activity pauses.
     */
    @Override
    public final void onPause() {
        AdMob.onPause(this);

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (mainView != null) {
            BackgroundWorker worker = BackgroundWorker.instance;
            if (worker != null) {
                worker.paused = true;
            }
        }

        mscpaused(true);
        super.onPause();
    }

    /**
     * Restores music volume keys, sound streams and the requested orientation, then creates the
     * background worker if none exists and, under its lock, clears paused and either wakes its
     * thread or starts it.
     */
    @Override
    public final void onResume() {
        AdMob.onResume(this);
        MSWRVE.myOnResume();
        super.onResume();

        mainapp.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mscpaused(false);

        if (requestedOrientation != -1) {
            setOrientation(requestedOrientation);
        }

        if (mainView != null) {
            BackgroundWorker worker = BackgroundWorker.instance;
            if (worker == null) {
                BackgroundWorker.instance = new BackgroundWorker();
            }

            worker = BackgroundWorker.instance;
            if (worker != null) {
                synchronized (worker) {
                    worker.paused = false;
                    if (worker.isAlive()) {
                        worker.notify();
                    } else {
                        worker.start();
                    }
                }
            }
        }

        if (orientationListener != null) {
            orientationListener.enable();
        }

        hideUIDelay();

        if (ratePending) {
            ratePending = false;
            EIAP.tryInitIaps();
        }
    }

    /**
     * Saves nothing and skips super, so no instance state, view state included, is kept for
     * recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideUIDelay();
        }
    }

    static {
        mainapp = null;
        landscape = false;
        soundStreamCount = 0;
        musicPlayer = null;
        // -1 here and in requestedOrientation means nothing reported or requested yet.
        lastRotation = -1;
        requestedOrientation = -1;
        ratePending = false;
        // Both prefix arrays follow the same store order 0, 1, 2 that rateApp indexes with
        // EIAP.getStore().
        marketUrlPrefixes = new String[]{"market://details?id=", "amzn://apps/android?p=", "samsungapps://ProductDetail/"};
        storeUrlPrefixes = new String[]{"http://play.google.com/store/apps/details?id=", "http://www.amazon.com/gp/mas/dl/android?p=", "http://www.samsungapps.com/appquery/appDetail.as?appId="};
        accelArray = new double[3];
        orientationListener = null;
        pendingSoundLoads = 0;
        soundPool = null;
        udid = null;
        uiHidePending = false;
    }

    public static int GPS(int a, int b, int c) {
        return 0;
    }

    public static void MCrashlytics(int a, String b, String c, String d, int e) {
    }

    public static void MGoogleAnalytics(int a, String b, String c, String d, int e) {
    }

    public static void logEvent(String bundle, String[] eventData) {
    }

    public static void sensor(boolean initialize) {
    }

    public static void share(int type, String subject, String message, String link, String filePath, boolean withImage) {
    }
}
