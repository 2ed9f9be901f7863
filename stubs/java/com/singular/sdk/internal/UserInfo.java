package com.singular.sdk.internal;

/**
 * Stand-in for the Singular SDK's user info: the customer's user id.
 */
public class UserInfo {
    public String customUserId;
}
