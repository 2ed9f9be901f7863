package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics: no server, it keeps what is logged. Each event is kept as its
 * name and its parameters.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<Object[]> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * No name or parameter checks are made, unlike Firebase, which drops events with invalid
     * names.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
