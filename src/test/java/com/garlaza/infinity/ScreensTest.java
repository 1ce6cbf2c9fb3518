/*
 * Robolectric tests that drive the sounds, sensitivity and salvation activities through their seek
 * bars, check boxes, buttons and menus, then check the labels they show and the settings they
 * stored. Settings are stored when a screen pauses and stops, so each test stops its controller
 * before it rereads them through a new SaveManager. A menu item counts as working when the latest
 * alert dialog carries the expected title. The salvation tests put a board into slot 0 before they
 * build the activity, because the activity reads that slot when it is set up.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sounds, sensitivity and salvation screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A new SaveManager on the test application for each call, so the values read come from what
     * the stopped screen stored.
     */
    private static SaveManager settings() {
        return new SaveManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the shown text of the view with that id, which must be a TextView or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soundsScreenLabelsSavesAndResets() {
        ActivityController<SoundsActivity> controller = Robolectric.buildActivity(SoundsActivity.class).setup();
        SoundsActivity sounds = controller.get();
        ((SeekBar) sounds.findViewById(R.id.seekBar_plop)).setProgress(5);
        // Progress 5 shows 7 and is stored as 7 below, so the plop level is the progress plus 2.
        assertEquals("Plop from: 7", text(sounds, R.id.textView_plop));
        shadowOf(sounds).clickMenuItem(R.id.action_soundsManual);
        assertEquals("Sounds", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Each click toggles a box: silence goes on and plops go off, while scratch is left alone
        // and is expected to be stored as 1.
        sounds.findViewById(R.id.checkBox_silence).performClick();
        sounds.findViewById(R.id.checkBox_plops).performClick();
        // Pausing and stopping stores the settings, so this must come before settings() is read.
        controller.pause().stop();
        SaveManager saved = settings();
        assertEquals(7, (int) saved.plopLevel);
        assertEquals(1, (int) saved.silence);
        assertEquals(0, (int) saved.plops);
        assertEquals(1, (int) saved.scratch);

        // The reset handler is called directly with a null view; afterwards the label shows the
        // level at progress 0, with silence off and plops on again.
        sounds.soundsReset(null);
        assertEquals("Plop from: 2", text(sounds, R.id.textView_plop));
        assertFalse(((CheckBox) sounds.findViewById(R.id.checkBox_silence)).isChecked());
        assertTrue(((CheckBox) sounds.findViewById(R.id.checkBox_plops)).isChecked());
    }

    @Test
    public void sensitivityScreenKeepsTapWithinSwipeSavesAndShowsItsManuals() {
        ActivityController<SensitivityActivity> controller = Robolectric.buildActivity(SensitivityActivity.class).setup();
        SensitivityActivity sensitivity = controller.get();
        ((SeekBar) sensitivity.findViewById(R.id.seekBar_tap)).setProgress(120);
        assertEquals("Swipe length: 120", text(sensitivity, R.id.textView_sensitivity));
        ((SeekBar) sensitivity.findViewById(R.id.seekBar_sensitivity)).setProgress(30);
        assertEquals("Tap length: 30", text(sensitivity, R.id.textView_tap));
        // The bars were set to 120 and then 30, and both lengths are expected to be stored as 30,
        // so the tap length is kept within the swipe length.
        controller.pause().stop();
        assertEquals(30, (int) settings().swipeLength);
        assertEquals(30, (int) settings().tapLength);

        // Menu items and dialog titles are paired by index, and the loop bound of 4 matches both
        // arrays.
        int[] items = { R.id.action_sensitivityManual, R.id.action_sensitivitySwipe, R.id.action_sensitivityWiggle, R.id.action_sensitivityTap };
        String[] titles = { "Sensitivity", "Swipe", "Wiggle", "Tap" };
        for (int i = 0; i < 4; i++) {
            shadowOf(sensitivity).clickMenuItem(items[i]);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void uncheckedWiggleStaysUncheckedWhenASeekBarMoves() {
        ActivityController<SensitivityActivity> controller = Robolectric.buildActivity(SensitivityActivity.class).setup();
        CheckBox wiggle = controller.get().findViewById(R.id.checkBox_wiggle);
        // The click unchecks wiggle, and the size bar moved next must not check it again.
        wiggle.performClick();
        ((SeekBar) controller.get().findViewById(R.id.seekBar_size)).setProgress(200);
        controller.pause().stop();
        assertFalse(wiggle.isChecked());
        assertEquals(0, (int) settings().wiggle);
        assertEquals(1100, (int) settings().cubeSize);
    }

    /**
     * Asserts that the five help buttons share one state and returns whether all of them are
     * enabled; with two enabled and three disabled, both all and none are false and the assertion
     * fails.
     */
    private static boolean helpsEnabled(CongestionActivity salvation) {
        int[] ids = { R.id.button_congestion_1, R.id.button_congestion_2, R.id.button_congestion_3, R.id.button_congestion_4, R.id.button_congestion_5 };
        boolean all = true, none = true;
        for (int id : ids) {
            boolean enabled = ((Button) salvation.findViewById(id)).isEnabled();
            all &= enabled;
            none &= !enabled;
        }
        assertTrue(all | none);
        return all;
    }

    /** A full board of alternating 1s and 2s, where no move is left. */
    private static void saveJammedBoard() {
        // Each n from 0 to 63 gives layer n/16, row n/4%4 and column n%4, and the parity of their
        // sum picks 1 or 2, like a checkerboard: n=5 is (0,1,1), sum 2, phase 1, while n=6 is
        // (0,1,2), sum 3, phase 2. Every neighbour therefore differs, and there are 32 cells of
        // each value.
        Cell[][][] cells = GameTest.board();
        for (int n = 0; n < 64; n++) {
            cells[n / 16][n / 4 % 4][n % 4].phase = 1 + (n / 16 + n / 4 % 4 + n % 4) % 2;
        }
        // Slot 0 is the slot the salvation screen reads when it is set up.
        settings().saveToSlot(cells, 0);
    }

    @Test
    public void salvationOffersHelpsOnlyWhenNoMoveIsLeft() {
        saveJammedBoard();
        CongestionActivity salvation = Robolectric.buildActivity(CongestionActivity.class).setup().get();
        // The checkerboard gives 32 dice of each value, and all helps are expected to be on.
        assertEquals("64 dices: 32x2, 32x1\nMoves are no more possible.", text(salvation, R.id.textView_congestion));
        assertTrue(helpsEnabled(salvation));
        shadowOf(salvation).clickMenuItem(R.id.action_congestionManual);
        assertEquals("Salvation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Help 2 is expected to remove every 1, leaving 32 twos, after which moves are possible
        // again and the helps turn off.
        salvation.findViewById(R.id.button_congestion_2).performClick();
        Cell[][][] saved = GameTest.board();
        // The board is reloaded from slot 0 into a fresh board, to check what the help stored and
        // not only what it shows.
        settings().loadFromSlot(saved, 0);
        assertEquals(0, CubeRenderer.countCells(saved, 1));
        assertEquals(32, CubeRenderer.countCells(saved, 2));
        assertEquals("32 dices: 32x2\nMoves are stil possible.", text(salvation, R.id.textView_congestion));
        assertFalse(helpsEnabled(salvation));
    }

    @Test
    public void salvationOfASlotWithoutDiceShowsNoDice() {
        // Nothing has been saved to slot 0 in this test, so the screen is expected to count no
        // dice and keep the helps off.
        CongestionActivity salvation = Robolectric.buildActivity(CongestionActivity.class).setup().get();
        assertEquals("0 dices: \nMoves are stil possible.", text(salvation, R.id.textView_congestion));
        assertFalse(helpsEnabled(salvation));

        saveJammedBoard();
        salvation = Robolectric.buildActivity(CongestionActivity.class).setup().get();
        // On the jammed board, help 3 is expected to leave no dice at all.
        salvation.findViewById(R.id.button_congestion_3).performClick();
        assertEquals("0 dices: \nMoves are stil possible.", text(salvation, R.id.textView_congestion));
    }
}
