package com.ironsource.mediationsdk.model;

/**
 * Stand-in for an IronSource placement; the project reads nothing of it.
 */
public class Placement {
}
