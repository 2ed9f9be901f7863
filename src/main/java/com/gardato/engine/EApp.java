/*
 * Application subclass whose startup only runs the multidex base behaviour.
 */
package com.gardato.engine;

import androidx.multidex.MultiDexApplication;

public class EApp extends MultiDexApplication {
    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
