package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config. The server's part is a JSON file of string values, named
 * by the system property remoteconfig.file: fetch reads it, activate makes the fetched values the
 * ones getString answers. With no such setting, or a file that can't be read, the fetch fails.
 */
public class FirebaseRemoteConfig {
    public static final String FILE_SETTING = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private JSONObject fetched;
    private JSONObject active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The cache age is not kept: every fetch reads the file. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        try {
            fetched = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty(FILE_SETTING))), StandardCharsets.UTF_8));
            return new Task<>(true, null);
        } catch (Exception e) {
            return new Task<>(false, null);
        }
    }

    /** True when fetched values were made active. */
    public synchronized Task<Boolean> activate() {
        boolean changed = fetched != null;
        if (changed) active = fetched;
        fetched = null;
        return new Task<>(true, changed);
    }

    public synchronized String getString(String key) {
        return active.optString(key, "");
    }
}
