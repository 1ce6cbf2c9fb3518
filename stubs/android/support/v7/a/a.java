/*
 * Forwards Up to the framework ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar, under its shrunk name, on the framework's own.
 */
public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows Up. */
    public void a(boolean showUp) {
        bar.setDisplayHomeAsUpEnabled(showUp);
    }
}
