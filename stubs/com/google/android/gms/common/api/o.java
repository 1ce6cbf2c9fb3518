/*
 * Ignores its arguments; builds an idle client.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Plain stand-in for the Google services API client's builder, under its shrunk name.
 */
public class o {
    public o(Context context) {
    }

    /** Adds an API. */
    public o a(Object api) {
        return this;
    }

    /** Builds the client. */
    public n b() {
        return new n();
    }
}
