package com.google.android.gms.a;

import com.google.android.gms.common.api.n;

/**
 * Plain stand-in for Google's app-indexing service, under its shrunk name: it records nothing.
 */
public class d {
    /** The API handle that the client builder adds. */
    public static final Object a = new Object();
    /** The service itself. */
    public static final d c = new d();

    /** The action starts. */
    public void a(n client, a action) {
    }

    /** The action ends. */
    public void b(n client, a action) {
    }
}
