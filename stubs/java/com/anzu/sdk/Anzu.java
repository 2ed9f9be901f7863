package com.anzu.sdk;

import android.content.Context;

/**
 * Stand-in for the Anzu in-game ad SDK: it keeps the context it is given.
 */
public class Anzu {
    public static Context context;

    public static void SetContext(Context c) {
        context = c;
    }
}
