/*
 * Runs MainActivity against store.BillingService, reset before each test, to check how the
 * membership follows billing. A start queries the inventory and sets the static isMember, and
 * stores flags as 1, when an infinitymember purchase carries the app's payload. That payload comes
 * from the private getAppUid, which the test calls by reflection. A purchase with any other
 * payload, such as "1", is refused with an authenticity error. When setup fails, noError is false
 * and the buy prompt turns into a membership prompt that includes the setup error.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.garlaza.infinity.billing.BillingResult;
import com.garlaza.infinity.billing.Purchase;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import store.BillingService;

/**
 * The membership, through MainActivity and the billing package on the store's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Before
    public void setUp() {
        // BillingService keeps its purchases and availability at class level, so each test starts
        // from a reset service.
        BillingService.reset();
        MainActivity.checkGlVersion = false;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SaveManager settings() {
        return new SaveManager(RuntimeEnvironment.getApplication());
    }

    /**
     * getAppUid is private, so reflection calls it to get the payload that MainActivity expects.
     */
    private static String appPayload(MainActivity activity) throws Exception {
        Method uid = MainActivity.class.getDeclaredMethod("getAppUid");
        uid.setAccessible(true);
        return (String) uid.invoke(activity);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startSetsTheMembershipFromTheInventory() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.noError);
        assertFalse(MainActivity.isMember);
        assertEquals(0, (int) settings().flags);

        // The purchase is recorded with the app's own payload before the second start, so that
        // start's inventory query finds it.
        BillingService.recordPurchase("infinitymember", appPayload(activity));
        start();
        assertTrue(MainActivity.isMember);
        assertEquals(1, (int) settings().flags);
    }

    @Test
    public void buyPromptsBuyEndsUnpaid() {
        MainActivity activity = start();
        activity.showBuyPrompt(11);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bonus reached", shadowOf(prompt).getTitle());
        assertTrue(latestMessage().contains("11"));

        // The positive button starts the purchase flow; idling the main looper lets the error
        // dialog appear before it is read.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestMessage().startsWith("Error: Error purchasing: "));
        assertFalse(MainActivity.isMember);
    }

    @Test
    public void purchaseIsTakenOnlyWithTheAppsPayload() throws Exception {
        MainActivity activity = start();
        // The listener is called directly with a success result, so only the payload check decides
        // whether the purchase is taken.
        activity.purchaseListener.onPurchaseFinished(new BillingResult(0, "OK"), new Purchase("infinitymember", "1"));
        assertEquals("Error: Error purchasing. Authenticity verification failed.", latestMessage());
        assertFalse(MainActivity.isMember);
        assertEquals(0, (int) settings().flags);

        activity.purchaseListener.onPurchaseFinished(new BillingResult(0, "OK"), new Purchase("infinitymember", appPayload(activity)));
        assertTrue(MainActivity.isMember);
        assertEquals(1, (int) settings().flags);
    }

    @Test
    public void lapsedMemberGetsTheMemberPromptWithTheSetupError() {
        SaveManager saved = settings();
        // A stored member flag with an earlier saved date, together with unavailable billing,
        // makes setup fail while the settings still say member.
        saved.flags = 1;
        saved.savedDate = 20200101;
        saved.saveSettings();
        BillingService.setAvailable(false);
        MainActivity activity = start();
        assertFalse(activity.noError);

        activity.showBuyPrompt(11);
        assertEquals("Membership", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(latestMessage().contains("Problem setting up in-app billing: Billing service unavailable."));
        assertTrue(latestMessage().contains("11"));
    }
}
