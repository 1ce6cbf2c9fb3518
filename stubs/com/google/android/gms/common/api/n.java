package com.google.android.gms.common.api;

/**
 * Plain stand-in for the Google services API client, under its shrunk name: it connects to
 * nothing.
 */
public class n {
    /** Connects. */
    public void c() {
    }

    /** Disconnects. */
    public void d() {
    }
}
