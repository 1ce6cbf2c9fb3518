/*
 * Framework Activity using the toolbar as action bar.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's compat activity, under its shrunk name: the framework's own
 * Activity, with the toolbar as its action bar.
 */
public class q extends Activity {
    /** Sets the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar. */
    public a g() {
        return new a(getActionBar());
    }
}
