/*
 * Checks MainActivity's start and its options menu under Robolectric. deviceGlEsVersion sets the
 * configuration that the ActivityManager shadow reports, so a build with checkGlVersion on shows
 * the GameView for a device reporting 0x20000 and an "OpenGL ES" dialog for one reporting 0x10001.
 * The menu test clicks each item and reads either the newest dialog's title and message or the
 * short class name of the next started activity.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower 16,
     * so 0x20000 is 2.0 and 0x10001 is 1.1.
     */
    private static void deviceGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }

    @Test
    public void startsWithTheBoardView() {
        // checkGlVersion is static and other tests switch it off, so it is switched on here before
        // the build.
        MainActivity.checkGlVersion = true;
        deviceGlEsVersion(0x20000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GameView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        deviceGlEsVersion(0x10001);
        // A second activity is built after the reported version drops, so its check fails and the
        // dialog is the newest one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("OpenGL ES", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Returns "title: message" of the newest dialog, so a single string check covers both parts.
     */
    private static String dialogAfter(ShadowActivity activity, int item) {
        activity.clickMenuItem(item);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private static String startedBy(ShadowActivity activity, int item) {
        activity.clickMenuItem(item);
        // getShortClassName drops the package prefix and keeps the leading dot, as in
        // .SoundsActivity.
        return activity.getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void optionsMenuShowsDialogsAndOpensScreens() {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(dialogAfter(main, R.id.action_manual).startsWith("Manual: The first touch starts the game."));
        assertTrue(dialogAfter(main, R.id.action_warning).startsWith("Warning: Playing long"));
        // The About text is compared whole, line breaks included.
        assertEquals("About: Infinity\nReleased 2016.01.01\nVersion 1.0", dialogAfter(main, R.id.action_about));

        assertEquals(".SoundsActivity", startedBy(main, R.id.action_sounds));
        assertEquals(".SensitivityActivity", startedBy(main, R.id.action_sensitivity));
        assertEquals(".GamesActivity", startedBy(main, R.id.action_gamepool));
        assertEquals(".CongestionActivity", startedBy(main, R.id.action_salvation));
    }
}
