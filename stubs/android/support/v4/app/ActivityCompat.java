/*
 * Always forwards both calls to the activity itself.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: its permission calls, handed on to the
 * activity.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
