package com.singular.sdk;

/**
 * Stand-in for the Singular SDK's settings: the customer's user id, and whether the SDK's own
 * failures are reported.
 */
public class SingularConfig {
    public String customUserId;
    public boolean reportingSetting = true;
}
