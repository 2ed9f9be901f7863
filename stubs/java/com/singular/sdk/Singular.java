package com.singular.sdk;

import android.content.Context;

import com.singular.sdk.internal.SingularInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Singular SDK's entry point: the instance and the values SingularSDK sets on
 * it. No server: tracked events are kept, each as its name and arguments.
 */
public class Singular {
    public static SingularInstance instance;
    public static boolean wasInitialized;
    public static Context appContext;
    public static boolean reportingSetting;
    public static final List<Object[]> events = new ArrayList<>();

    public static boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void trackEvent(String name, JSONObject args) {
        if (isInitialized()) events.add(new Object[]{name, args});
    }
}
