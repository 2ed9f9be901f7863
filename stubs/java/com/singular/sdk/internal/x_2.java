package com.singular.sdk.internal;

/**
 * Stand-in for the attribution SDK's user info: E is the customer's user id.
 */
public class x_2 {
    public String E;
}
