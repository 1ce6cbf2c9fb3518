/*
 * Runs MainActivity's GameView and GameRenderer under Robolectric with no GL context. start builds
 * the activity, reads the private renderer by reflection and calls the surface callbacks by hand.
 * run then calls onDrawFrame until actionQueue drains and records each action as it begins.
 * Touches go through GameView.onTouchEvent, which queues actions for those frames. Later tests
 * skip the activity and call move, rotateBoard and spawnCell directly on 4 by 4 by 4 boards, and
 * tests read slot 0 back through a SaveManager to see what a move saved.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's game: touches on GameView queue actions, and the renderer's frames, called
 * in the GL thread's order, carry them out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	GameView view;
	GameRenderer renderer;
	SaveManager store;

	@Before
	public void setUp() {
		// GameRenderer.phase and MainActivity.checkGlVersion are static and outlive a test, so
		// each test sets them again before it builds anything.
		GameRenderer.phase = 2;
		MainActivity.checkGlVersion = false;
		store = new SaveManager(RuntimeEnvironment.getApplication());
	}

	private void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Setup can set isMember from the billing inventory, so it is forced false afterwards and
		// the non-member rules apply.
		MainActivity.isMember = false;
		view = (GameView) MainActivity.glView;
		Field field = GameView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = (GameRenderer) field.get(view);
		// The surface callbacks get null GL objects and a 480 by 800 size, which gives the view a
		// layout before the first frame.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
	}

	/** Draws frames until the queue is empty; returns the actions in the order they ran. */
	private List<AnimState> run() {
		List<AnimState> ran = new ArrayList<AnimState>();
		while (!renderer.actionQueue.isEmpty()) {
			// An action is recorded on a frame where elapsed is 0, taken as its first frame, so an
			// action that spans several frames is listed once.
			if (renderer.elapsed == 0) {
				ran.add(renderer.actionQueue.get(0));
			}
			renderer.onDrawFrame(null);
		}
		return ran;
	}

	/**
	 * path holds x, y pairs. Every pair but the last becomes a MOVE and the last pair is the UP
	 * point, so touch(x, y, x, y) is a tap with no MOVE.
	 */
	private void touch(float x1, float y1, float... path) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 0; i < path.length - 2; i += 2) {
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, path[i], path[i + 1], 0));
		}
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1], 0));
	}

	/** A swipe down and right on the screen: MOVE_RIGHT, toward x = 3. */
	private void swipeRight() {
		touch(100, 100, 273, 200);
	}

	/**
	 * Fills an empty 4 by 4 by 4 board and sets phases along the line y = 0, z = 0; board(5, 2)
	 * puts 5 at [0][0][0] and 2 at [1][0][0].
	 */
	static Cell[][][] board(int... xValues) {
		Cell[][][] cells = new Cell[4][4][4];
		CubeRenderer.fillCells(cells);
		for (int x = 0; x < xValues.length; x++) {
			cells[x][0][0].phase = xValues[x];
		}
		return cells;
	}

	private Cell[][][] slot(int slot) {
		Cell[][][] cells = board();
		store.loadFromSlot(cells, slot);
		return cells;
	}

	/**
	 * Phase 0 marks an empty cell, so the number of dice is 64 minus the empty cells; board(1, 1)
	 * gives 2.
	 */
	private static int dice(Cell[][][] cells) {
		return 64 - CubeRenderer.countCells(cells, 0);
	}

	@Test
	public void firstTouchStartsTheGameWithTheSlotsBoard() throws Exception {
		// At phase 0 a tap does not act on the board: it starts the intro sequence, which ends
		// with a new game of one die.
		GameRenderer.phase = 0;
		MainActivity.checkGlVersion = true;
		start();
		touch(200, 300, 200, 300);
		assertEquals(Arrays.asList(AnimState.ICON, AnimState.ANIMATION, AnimState.INIT_GAME), run());
		assertEquals(2, GameRenderer.phase);
		assertEquals(1, dice(renderer.board));

		// INIT_GAME reloads slot 0, so a board saved now replaces the one in play, and no die is
		// spawned for it.
		store.saveToSlot(board(3, 0, 5), 0);
		renderer.actionQueue.add(AnimState.INIT_GAME);
		run();
		assertEquals(3, renderer.board[0][0][0].phase);
		assertEquals(5, renderer.board[2][0][0].phase);
		assertEquals(2, dice(renderer.board));
	}

	@Test
	public void swipeMergesSpawnsSavesPlopsAndVibrates() throws Exception {
		// The settings are saved before start, so the activity reads vibrateLevel 2 when it builds
		// the game.
		store.vibrateLevel = 2;
		store.saveSettings();
		store.saveToSlot(board(1, 1), 0);
		start();
		swipeRight();
		assertEquals(Arrays.asList(AnimState.MOVE_RIGHT, AnimState.CREATE_DICE), run());
		// The two 1s merge into a 2 at x = 3 and one die spawns, so slot 0 holds 2 dice right
		// after the move.
		Cell[][][] saved = slot(0);
		assertEquals(2, saved[3][0][0].phase);
		assertEquals(2, dice(saved));
		assertTrue(shadowOf(renderer.soundPool).wasResourcePlayed(R.raw.plopa));
		assertFalse(shadowOf(renderer.soundPool).wasResourcePlayed(R.raw.chimez));
		assertTrue(shadowOf(renderer.vibrator).isVibrating());
	}

	@Test
	public void wiggleRunsToAndFroUntilTwoMovesMoveNothing() throws Exception {
		// A full board of alternating 2s and 3s, but for one gap at the end of the first x line.
		Cell[][][] cells = board();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					cells[i][j][k].phase = 2 + (i + j + k) % 2;
				}
			}
		}
		cells[3][0][0].phase = 0;
		store.saveToSlot(cells, 0);
		start();
		touch(100, 100, 273, 200, 263, 195, 100, 100, 110, 105, 273, 200);
		assertEquals(Arrays.asList(AnimState.WIEBER_START_RIGHT, AnimState.CREATE_DICE, AnimState.WIEBER_LEFT,
				AnimState.CREATE_DICE, AnimState.WIEBER_RIGHT), run());
		assertEquals(2, renderer.board[3][0][0].phase);
		assertEquals(1, renderer.board[0][0][0].phase);
		assertEquals(64, dice(renderer.board));
	}

	@Test
	public void tapRightOfTheMiddleRotatesRight() throws Exception {
		store.saveToSlot(board(4), 0);
		start();
		// The tap is 5 pixels from the right edge at mid height. The die at x = 0 ends at x = 3,
		// and no die spawns after a rotation.
		touch(view.getWidth() - 5, view.getHeight() / 2, view.getWidth() - 5, view.getHeight() / 2);
		assertEquals(Arrays.asList(AnimState.ROTATE_RIGHT), run());
		assertEquals(4, renderer.board[3][0][0].phase);
		assertEquals(1, dice(renderer.board));
	}

	@Test
	public void bonusMergeStopsANonMembersGameAndTheNextTouchShowsTheBuyPrompt() throws Exception {
		// Sliding 10, 10, 0, 12 right merges the 10s into an 11 at x = 2 beside the 12. For a
		// non-member that merge ends the game before a die spawns.
		store.saveToSlot(board(10, 10, 0, 12), 0);
		start();
		swipeRight();
		assertEquals(Arrays.asList(AnimState.MOVE_RIGHT), run());
		assertEquals(11, renderer.board[2][0][0].phase);
		assertEquals(2, dice(renderer.board));
		touch(200, 300, 200, 300);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("11"));

		// isMember is static, so setting it changes the running renderer's rule; the queue is
		// cleared and INIT_GAME reloads the same board before the move is queued directly.
		MainActivity.isMember = true;
		store.saveToSlot(board(10, 10, 0, 12), 0);
		renderer.actionQueue.clear();
		renderer.actionQueue.add(AnimState.INIT_GAME);
		run();
		renderer.actionQueue.add(AnimState.MOVE_RIGHT);
		assertEquals(Arrays.asList(AnimState.MOVE_RIGHT, AnimState.CREATE_DICE), run());
		assertEquals(3, dice(renderer.board));
	}

	@Test
	public void aTouchBetweenTapAndSwipeInANewRendererDoesNothing() throws Exception {
		store.saveToSlot(board(1, 2), 0);
		start();
		touch(100, 100, 110, 100);
		assertEquals(Arrays.asList(AnimState.IDLE), run());
		assertEquals(Arrays.asList(1, 2, 0, 0), xLine(renderer.board));
	}

	/**
	 * A renderer made outside the activity, with no surface callbacks, used only for its board
	 * logic.
	 */
	private GameRenderer renderer(Cell[][][] cells) {
		GameRenderer game = new GameRenderer(RuntimeEnvironment.getApplication());
		game.board = cells;
		return game;
	}

	@Test
	public void aDieMergesOncePerMoveAndADifferentDieBlocks() {
		// Four 1s give two 2s and not a 3: the pairs at x = 2, 3 and at x = 0, 1 each merge, and a
		// die made by a merge joins no other merge in that move.
		GameRenderer game = renderer(board(1, 1, 1, 1));
		game.move(AnimState.MOVE_RIGHT);
		assertEquals(Arrays.asList(0, 0, 2, 2), xLine(game.board));

		// The 1 at x = 0 slides to x = 1 and stops against the 2, which does not merge with either
		// 1.
		game = renderer(board(1, 0, 2, 1));
		game.move(AnimState.MOVE_RIGHT);
		assertEquals(Arrays.asList(0, 1, 2, 1), xLine(game.board));
	}

	private static List<Integer> xLine(Cell[][][] cells) {
		List<Integer> line = new ArrayList<Integer>();
		for (int x = 0; x < 4; x++) {
			line.add(cells[x][0][0].phase);
		}
		return line;
	}

	@Test
	public void rotationMovesEveryDieAndLosesNone() {
		for (AnimState rotation : new AnimState[] { AnimState.ROTATE_UP, AnimState.ROTATE_DOWN, AnimState.ROTATE_LEFT,
				AnimState.ROTATE_RIGHT, AnimState.ROTATE_IN, AnimState.ROTATE_OUT }) {
			Cell[][][] cells = new Cell[4][4][4];
			CubeRenderer.numberCells(cells);
			GameRenderer game = renderer(cells);
			game.rotateBoard(rotation);
			Set<Integer> phases = new HashSet<Integer>();
			// Index n maps to x = n / 16, y = n / 4 % 4, z = n % 4, the order numberCells uses, so
			// cell n started with phase n + 1; n = 21 is [1][1][1] with phase 22.
			for (int n = 0; n < 64; n++) {
				Cell cell = game.board[n / 16][n / 4 % 4][n % 4];
				phases.add(cell.phase);
				assertTrue(rotation + " left " + cell.phase + " in place", cell.phase != n + 1);
				// Each moved cell's x field has to match its new first index, so a rotation
				// rewrites coordinates as well as phases.
				assertEquals(n / 16, cell.x);
			}
			assertEquals(64, phases.size());
		}
	}

	@Test
	public void aSpawnLandsOnlyOnAnEmptyCell() {
		Cell[][][] cells = new Cell[4][4][4];
		CubeRenderer.numberCells(cells);
		// The numbered board already holds a 1 at [0][0][0], so the spawn into the single gap
		// raises the count of 1s to 2. On the then full board a second spawn adds nothing.
		cells[2][1][3].phase = 0;
		GameRenderer game = renderer(cells);
		game.spawnCell();
		assertEquals(1, game.board[2][1][3].phase);
		assertEquals(2, CubeRenderer.countCells(game.board, 1));
		game.spawnCell();
		assertEquals(2, CubeRenderer.countCells(game.board, 1));
	}
}
