package com.ironsource.adapters.supersonicads;

/**
 * Stand-in for the offer wall adapter's settings: whether credits are delivered client-side.
 */
public class SupersonicConfig {
    private static final SupersonicConfig instance = new SupersonicConfig();

    public boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return instance;
    }

    public void setClientSideCallbacks(boolean enabled) {
        clientSideCallbacks = enabled;
    }
}
