/*
 * Builds an empty action, ignoring its arguments.
 */
package com.google.android.gms.a;

import android.net.Uri;

/**
 * Plain stand-in for Google's app-indexing action, under its shrunk name.
 */
public class a {
    /** An action of a type on a titled page, with its web and app addresses. */
    public static a a(String type, String title, Uri webUrl, Uri appUri) {
        return new a();
    }
}
