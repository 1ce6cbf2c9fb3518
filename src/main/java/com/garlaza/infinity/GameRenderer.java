/*
 * Runs a 4x4x4 sliding-and-merging tile game and draws it with OpenGL ES 2.0 as a GLSurfaceView
 * renderer. Callers and initResources append AnimState entries to actionQueue. onDrawFrame starts
 * the head entry, feeds it frame numbers derived from wall-clock time until it reaches its
 * duration, and then finishAction may insert follow-up entries at index 1 before removing the
 * head. Moves run mergeLine over every line of the board, rotations permute cell references, and
 * spawnCell adds a phase-1 cell after a move. Merge statistics gathered during a move drive sounds
 * and vibration as the slide animation passes set frames, and SaveManager slots hold the board.
 */
package com.garlaza.infinity;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("deprecation")
public class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set false when a move starts and true once that distance's merge sound has played, so each
	 * of the three sounds fires at most once per move even when frames are skipped.
	 */
	boolean sound1Played, sound2Played, sound3Played;
	/**
	 * Merge counts for the current move, split by how many cells the merging tile travelled (1, 2
	 * or 3); move resets them.
	 */
	public int merges1, merges2, merges3;
	/**
	 * Highest phase produced by a merge in the current move, overall and per travel distance; the
	 * per-distance values set the level passed to playMergeSound.
	 */
	public int maxMerged, maxMerged1, maxMerged2, maxMerged3;
	public SaveManager settings;
	int turnCounter = 1;
	/**
	 * Handles loaded in initResources: index 0 is the plop used by playMoveSound and low merges, 1
	 * the chime, 2 the box sound played on rotation.
	 */
	int[] soundIds = new int[3];
	/**
	 * Static, so it outlives a renderer instance: 0 while the icon board is shown, set to 1 when
	 * INIT_GAME starts and to 2 when it finishes; drawScene, removeOverflow and initResources
	 * branch on it.
	 */
	public static int phase = 0;
	boolean hasMoved = false;
	public boolean bonusReached = false;
	public int bonusLevel = 0;
	public int maxTile = 0;
	Vibrator vibrator;
	SoundPool soundPool;
	Context context;
	/**
	 * Nine grid lines per axis, filled by initResources and drawn only outside phase 0 and while
	 * frameCount is not -1.
	 */
	private Cube linesX[] = new Cube[9];
	private Cube linesY[] = new Cube[9];
	private Cube linesZ[] = new Cube[9];
	private Random random;
	private CubeRenderer boardRenderer;

	/**
	 * rotateBoard permutes the references in this array, so a Cell object moves between slots
	 * rather than having its contents copied.
	 */
	public Cell[][][] board = new Cell[4][4][4];
	private boolean initialized = false;

	private final float[] viewProjectionMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private float[] rotationZ = new float[16];
	private float[] rotationX = new float[16];
	private float[] rotationY = new float[16];

	public GameRenderer(Context context) {
		random = new Random();
		this.context = context;
		settings = new SaveManager(this.context);
	}

	/**
	 * Creates a shader object of the given GLES20 type, compiles the source and returns its
	 * handle; like any GLES20 call it must run on the GL thread with a current context.
	 */
	public static int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}

	// Slides and merges four cells toward the first one; returns the longest distance a cell moved.
	private int mergeLine(Cell a, Cell b, Cell c, Cell d) {
		int moved = 0;
		// cells[0] is the end the line slides toward. For each target i the scan runs over later
		// cells: an empty target takes the first tile and keeps scanning, an equal tile merges
		// once, and any other tile ends merging for that target. Phases [0,1,1,0] give a slide of
		// distance 1, then a merge of distance 2 into slot 0, ending as [2,0,0,0] with a return of
		// 2.
		Cell[] cells = new Cell[] { a, b, c, d };
		for (int i = 0; i < 4; i++) {
			boolean merged = false;
			for (int j = i + 1; j < 4; j++) {
				if (cells[j].phase != 0) {
					if (cells[i].phase == 0) {
						moved = Math.max(moved, j - i);
						cells[i].phase = cells[j].phase;
						cells[j].phase = 0;
						// The vacated source cell records in prevX/prevY/prevZ the coordinates of
						// the cell its tile went to.
						cells[j].prevX = cells[i].x;
						cells[j].prevY = cells[i].y;
						cells[j].prevZ = cells[i].z;
					} else if (!merged & (cells[i].phase == cells[j].phase)) {

						// Merges are bucketed by travel distance, which decides at which animation
						// frame updateAnimation plays their sound.
						if (j - i == 1) {
							merges1++;
							maxMerged1 = Math.max(maxMerged1, cells[i].phase + 1);
							maxMerged = Math.max(maxMerged, maxMerged1);
						} else if (j - i == 2) {
							merges2++;
							maxMerged2 = Math.max(maxMerged2, cells[i].phase + 1);
							maxMerged = Math.max(maxMerged, maxMerged2);
						} else if (j - i == 3) {
							merges3++;
							maxMerged3 = Math.max(maxMerged3, cells[i].phase + 1);
							maxMerged = Math.max(maxMerged, maxMerged3);
						}
						maxMerged = Math.max(maxMerged, maxMerged1);

						// A bonus is flagged only when the board maximum before the move exceeds
						// 11 and a merge produces phase 23 - maxTile; with maxTile 12 that is a
						// merge creating phase 11.
						if (maxTile > 11 & cells[i].phase + 1 == 23 - maxTile) {
							bonusReached = true;
							bonusLevel = Math.max(bonusLevel, cells[i].phase + 1);
						}

						moved = Math.max(moved, j - i);
						cells[i].phase++;
						cells[j].phase = 0;
						cells[j].prevX = cells[i].x;
						cells[j].prevY = cells[i].y;
						cells[j].prevZ = cells[i].z;
						merged = true;
					} else {
						merged = true;
					}
				}
			}
		}
		return moved;
	}

	/**
	 * Pending animations, with index 0 the one running. finishAction inserts follow-ups at index 1
	 * and then removes index 0, so they run next, the most recently inserted first.
	 */
	public List<AnimState> actionQueue = new ArrayList<>();
	/**
	 * duration is the last frame number of the running action, step the milliseconds per frame,
	 * elapsed the last frame handed to updateAnimation (0 before the action starts) and startTime
	 * its start in wall-clock milliseconds.
	 */
	long duration = 0, step = 1, elapsed = 0, startTime = 0;

	/**
	 * Applies frame number time, which never exceeds duration, to the angles and frameCount, and
	 * plays merge sounds as the slide reaches them.
	 */
	private void updateAnimation(AnimState action, long time) {
		elapsed = time;

		if (action == AnimState.ANIMATION) {

			// The spin holds at -360 degrees after frame 60; at a step of 40 ms that is about 2.4
			// s into the 119-frame action.
			frameCount = (int) time;
			angleX = time > 60 ? -6 * 60 : -6 * time;
		} else if (action == AnimState.INIT_GAME) {
			// removeOverflow shows only the first time tiles of the saved board; once it no longer
			// reaches that count, duration is cut to the current frame so onDrawFrame ends the
			// action now. With 5 saved tiles, frame 6 returns false and the reveal stops at frame
			// 6.
			duration = (removeOverflow((int) time) ? duration : time);
		} else if (isRotateAction(action)) {

			// rotateBoard already permuted the cells in startAction, so the angle starts at 90
			// degrees and unwinds to 0, making the rotated board appear to turn into place.
			time = 90 - time;

			if (action == AnimState.ROTATE_UP) {
				angleX = -time;
			} else if (action == AnimState.ROTATE_RIGHT) {
				angleZ = time;
			} else if (action == AnimState.ROTATE_DOWN) {
				angleX = time;
			} else if (action == AnimState.ROTATE_LEFT) {
				angleZ = -time;
			} else if (action == AnimState.ROTATE_IN) {
				angleY = time;
			} else if (action == AnimState.ROTATE_OUT) {
				angleY = -time;
			}
			// startAction set frameCount to -1 to hide the grid lines during the turn; the last
			// frame restores it.
			if (time == 0)
				frameCount = 30;
		} else if (isMoveAction(action)) {
			if (duration > 0) {
				// A tile that travelled d cells finishes near frame 10 * d, so merges of distance
				// 1, 2 and 3 sound from frames 9, 19 and 29; using >= together with the played
				// flags covers skipped frames.
				if ((time >= 9) & (merges1 > 0) & (!sound1Played)) {
					playMergeSound(maxMerged1);
					sound1Played = true;
				}
				if ((time >= 19) & (merges2 > 0) & (!sound2Played)) {
					playMergeSound(maxMerged2);
					sound2Played = true;
				}

				if ((time >= 29) & (merges3 > 0) & (!sound3Played)) {
					playMergeSound(maxMerged3);
					sound3Played = true;
				}
				frameCount = (int) time;
			}
		} else if (isWieberStartAction(action)) {
			if (duration > 0) {
				if ((time >= 9) & (merges1 > 0) & (!sound1Played)) {
					playMergeSound(maxMerged1);
					sound1Played = true;
				}
				if ((time >= 19) & (merges2 > 0) & (!sound2Played)) {
					playMergeSound(maxMerged2);
					sound2Played = true;
				}

				if ((time >= 29) & (merges3 > 0) & (!sound3Played)) {
					playMergeSound(maxMerged3);
					sound3Played = true;
				}
				frameCount = (int) time;
			}
		} else if ((wieberStarts < 2) & isWieberAction(action)) {
			if (duration > 0) {
				if ((time >= 9) & (merges1 > 0) & (!sound1Played)) {
					playMergeSound(maxMerged1);
					sound1Played = true;
				}
				if ((time >= 19) & (merges2 > 0) & (!sound2Played)) {
					playMergeSound(maxMerged2);
					sound2Played = true;
				}

				if ((time >= 29) & (merges3 > 0) & (!sound3Played)) {
					playMergeSound(maxMerged3);
					sound3Played = true;
				}
				frameCount = (int) time;
			}
		} else if (action == AnimState.CREATE_DICE) {
		}
	}

	private boolean isMoveAction(AnimState action) {
		return (action == AnimState.MOVE_UP) | (action == AnimState.MOVE_DOWN) | (action == AnimState.MOVE_LEFT)
				| (action == AnimState.MOVE_RIGHT) | (action == AnimState.MOVE_IN) | (action == AnimState.MOVE_OUT);
	}

	private boolean isRotateAction(AnimState action) {
		return (action == AnimState.ROTATE_UP) | (action == AnimState.ROTATE_DOWN) | (action == AnimState.ROTATE_LEFT)
				| (action == AnimState.ROTATE_RIGHT) | (action == AnimState.ROTATE_IN) | (action == AnimState.ROTATE_OUT);
	}

	/**
	 * WIEBER_* are the follow-up steps of the back-and-forth chain begun by a WIEBER_START_*
	 * action.
	 */
	private boolean isWieberAction(AnimState action) {
		return (action == AnimState.WIEBER_UP) | (action == AnimState.WIEBER_DOWN) | (action == AnimState.WIEBER_LEFT)
				| (action == AnimState.WIEBER_RIGHT) | (action == AnimState.WIEBER_IN) | (action == AnimState.WIEBER_OUT);
	}

	private boolean isWieberStartAction(AnimState action) {
		return (action == AnimState.WIEBER_START_UP) | (action == AnimState.WIEBER_START_DOWN)
				| (action == AnimState.WIEBER_START_LEFT) | (action == AnimState.WIEBER_START_RIGHT)
				| (action == AnimState.WIEBER_START_IN) | (action == AnimState.WIEBER_START_OUT);
	}

	/**
	 * Counts consecutive wieber moves that shifted nothing; the chain stops when it reaches 2.
	 */
	private int wieberStarts = 0;

	/**
	 * Maps either wieber kind to the plain move in the same direction; any other action gives
	 * IDLE.
	 */
	private AnimState toMoveAction(AnimState action) {
		AnimState newAction = AnimState.IDLE;

		switch (action) {
		case WIEBER_START_UP:
			newAction = AnimState.MOVE_UP;
			break;
		case WIEBER_START_DOWN:
			newAction = AnimState.MOVE_DOWN;
			break;
		case WIEBER_START_LEFT:
			newAction = AnimState.MOVE_LEFT;
			break;
		case WIEBER_START_RIGHT:
			newAction = AnimState.MOVE_RIGHT;
			break;
		case WIEBER_START_IN:
			newAction = AnimState.MOVE_IN;
			break;
		case WIEBER_START_OUT:
			newAction = AnimState.MOVE_OUT;
			break;

		case WIEBER_UP:
			newAction = AnimState.MOVE_UP;
			break;
		case WIEBER_DOWN:
			newAction = AnimState.MOVE_DOWN;
			break;
		case WIEBER_LEFT:
			newAction = AnimState.MOVE_LEFT;
			break;
		case WIEBER_RIGHT:
			newAction = AnimState.MOVE_RIGHT;
			break;
		case WIEBER_IN:
			newAction = AnimState.MOVE_IN;
			break;
		case WIEBER_OUT:
			newAction = AnimState.MOVE_OUT;
			break;
		}

		return newAction;
	}

	/**
	 * Maps either wieber kind to the wieber step in the opposite direction, so the chain
	 * alternates; any other action gives IDLE.
	 */
	private AnimState toReverseAction(AnimState action) {
		AnimState newAction = AnimState.IDLE;

		switch (action) {
		case WIEBER_START_UP:
			newAction = AnimState.WIEBER_DOWN;
			break;
		case WIEBER_START_DOWN:
			newAction = AnimState.WIEBER_UP;
			break;
		case WIEBER_START_LEFT:
			newAction = AnimState.WIEBER_RIGHT;
			break;
		case WIEBER_START_RIGHT:
			newAction = AnimState.WIEBER_LEFT;
			break;
		case WIEBER_START_IN:
			newAction = AnimState.WIEBER_OUT;
			break;
		case WIEBER_START_OUT:
			newAction = AnimState.WIEBER_IN;
			break;

		case WIEBER_UP:
			newAction = AnimState.WIEBER_DOWN;
			break;
		case WIEBER_DOWN:
			newAction = AnimState.WIEBER_UP;
			break;
		case WIEBER_LEFT:
			newAction = AnimState.WIEBER_RIGHT;
			break;
		case WIEBER_RIGHT:
			newAction = AnimState.WIEBER_LEFT;
			break;
		case WIEBER_IN:
			newAction = AnimState.WIEBER_OUT;
			break;
		case WIEBER_OUT:
			newAction = AnimState.WIEBER_IN;
			break;
		}

		return newAction;
	}

	/**
	 * Sets duration (frames) and step (ms per frame) for the head action and makes any board
	 * change that happens at once (move, rotation, spawn), so the animation that follows shows a
	 * state already reached.
	 */
	private void startAction(AnimState action) {
		elapsed = 0;

		startTime = System.currentTimeMillis();

		if (action == AnimState.ICON) {
			duration = 1;
			step = 1;
		} else if (action == AnimState.ANIMATION) {
			duration = 119;
			step = 40;
			if (settings.plops == 1)
				playChimeSound();
		} else if (action == AnimState.INIT_GAME) {
			// Only in phase 1 can removeOverflow return true, which keeps the reveal running.
			phase = 1;
			duration = 64;
			step = 100;
		} else if (isRotateAction(action)) {
			duration = 90;
			step = 2;
			playBoxSound();
			frameCount = -1;
			rotateBoard(action);
		} else if (isMoveAction(action)) {
			// Ten frames per cell of the longest slide: a move whose farthest tile travels 3 cells
			// lasts 30 frames, 60 ms at step 2, and a move that shifts nothing lasts 0 frames.
			duration = 10 * move(action);
			step = 2;
			sound1Played = false;
			sound2Played = false;
			sound3Played = false;
		} else if (isWieberStartAction(action)) {
			duration = 10 * move(toMoveAction(action));
			step = 4;
			sound1Played = false;
			sound2Played = false;
			sound3Played = false;
			// A start whose move shifted nothing counts as the first idle step.
			wieberStarts = duration > 0 ? 0 : 1;
		} else if ((wieberStarts < 2) & isWieberAction(action)) {
			duration = 10 * move(toMoveAction(action));
			step = 4;
			sound1Played = false;
			sound2Played = false;
			sound3Played = false;
			wieberStarts = duration > 0 ? 0 : wieberStarts + 1;
		} else if (action == AnimState.CREATE_DICE) {
			duration = 1;
			step = 1;
			spawnCell();
		}
	}

	/**
	 * Runs once the head action has shown its last frame, queues follow-ups behind it and then
	 * removes it.
	 */
	private void finishAction(AnimState action) {
		if (action == AnimState.ANIMATION) {
			try {
				// Holds the last frame of the intro spin for half a second; this blocks the GL
				// thread.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		} else if (action == AnimState.INIT_GAME) {
			phase = 2;
			// Clears anything queued, including this entry, so the removal below has nothing to
			// do.
			actionQueue.clear();
		} else if (isMoveAction(action)) {
			frameCount = 30;
			// A new cell follows only if something moved, or if the board is empty and would
			// otherwise have no tile.
			if ((duration > 0) | (getMaxValue() == 0)) {
				actionQueue.add(1, AnimState.CREATE_DICE);
			}

			// For non-members a bonus stops play by emptying the queue, which also drops the spawn
			// just queued.
			if (bonusReached & !MainActivity.isMember) {
				actionQueue.clear();
			}
		} else if (isWieberStartAction(action)) {
			frameCount = 30;
			if (wieberStarts < 2) {
				// Inserted after the reverse step, so it runs first and a cell spawns before the
				// chain moves back the other way.
				actionQueue.add(1, toReverseAction(action));
				actionQueue.add(1, AnimState.CREATE_DICE);
			}

			if (bonusReached & !MainActivity.isMember) {
				actionQueue.clear();
			}
		} else if ((wieberStarts < 2) & isWieberAction(action)) {
			frameCount = 30;
			if (wieberStarts < 2) {
				actionQueue.add(1, toReverseAction(action));
				actionQueue.add(1, AnimState.CREATE_DICE);
			}

			if (bonusReached & !MainActivity.isMember) {
				actionQueue.clear();
			}
		} else if (action == AnimState.CREATE_DICE) {
		} else if (isRotateAction(action)) {
		}

		// The guard is needed because the branches above may have emptied the queue.
		if (!actionQueue.isEmpty()) {
			actionQueue.remove(0);
		}
		// elapsed 0 tells onDrawFrame to start the next head entry on the following frame.
		elapsed = 0;
	}

	private void initResources() {

		// Runs once per renderer instance; because phase is static, a new instance with phase
		// above 0 restores the board from the save slot instead of showing the icon.
		if (!initialized) {
			initialized = true;
			boardRenderer = new CubeRenderer(context, 0.3f);

			createSoundPool();
			soundIds[0] = soundPool.load(context, R.raw.plopa, 1);
			soundIds[1] = soundPool.load(context, R.raw.chimez, 1);
			soundIds[2] = soundPool.load(context, R.raw.box, 1);

			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			RgbaColor c = new RgbaColor(0.5f, 0.5f, 0.5f, 1);

			// Grid lines of the board
			float s = 0.7f;
			// u is the spacing between lines, 2s / 4, so five positions span -s to s.
			float u = 0.35f;
			int i = 0;
			for (int j = 0; j < 5; j++) {
				linesX[i] = new Cube(new Point3(0, -s + j * u, -s), 2 * s, 0.01f, 0.01f, c);
				linesY[i] = new Cube(new Point3(-s + j * u, 0, -s), 0.01f, 2 * s, 0.01f, c);
				linesZ[i] = new Cube(new Point3(-s + j * u, s, 0), 0.01f, 0.01f, 2 * s, c);
				i++;
			}

			// The second face starts at j = 1 because its j = 0 line would repeat the first loop's
			// line on the shared edge, which gives nine lines per axis.
			for (int j = 1; j < 5; j++) {
				linesX[i] = new Cube(new Point3(0, s, -s + j * u), 2 * s, 0.01f, 0.01f, c);
				linesY[i] = new Cube(new Point3(-s, 0, -s + j * u), 0.01f, 2 * s, 0.01f, c);
				linesZ[i] = new Cube(new Point3(-s, s - j * u, 0), 0.01f, 0.01f, 2 * s, c);
				i++;
			}

			// Phase 0 shows a fixed arrangement as an icon screen; otherwise a limit of 64
			// restores every saved tile at once.
			if (phase == 0) {
				resetBoard();
				actionQueue.add(AnimState.ICON);
			} else {
				removeOverflow(64);
			}
		}
	}

	/**
	 * Draws one frame: camera, then three board rotations from the angle fields, then grid lines
	 * and cells.
	 */
	private void drawScene() {

		float z = 3, x = 2, y = -3.5f;

		if (phase == 0) {
			x = y = z = 1.5f;
			y = -4.5f;
		}

		settings = new SaveManager(context);
		final float m[] = new float[16];
		final float mTemp[] = new float[16];
		final float mTemp2[] = new float[16];

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Camera distance scale. For example, cubeSize 500 gives 1.5 times the base eye
		// position.
		float s = (2000f - settings.cubeSize) / 1000;
		Matrix.setLookAtM(viewMatrix, 0, x * s, y * s, z * s, -0f, 0f, 0f, 0f, 0f, 1f);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

		Matrix.setRotateM(rotationZ, 0, angleZ, 0, 0, -1);
		Matrix.setRotateM(rotationX, 0, angleX, -1, 0, 0);
		Matrix.setRotateM(rotationY, 0, angleY, 0, -1, 0);

		// The result is m = viewProjection * Ry * Rz * Rx, so vertices turn about x first, then z,
		// then y; the negated axes reverse the sense of positive angles.
		Matrix.multiplyMM(mTemp, 0, viewProjectionMatrix, 0, rotationY, 0);
		Matrix.multiplyMM(mTemp2, 0, mTemp, 0, rotationZ, 0);
		Matrix.multiplyMM(m, 0, mTemp2, 0, rotationX, 0);

		// frameCount -1, set during a rotation and by resetBoard, hides the grid so only the cells
		// are drawn.
		if (frameCount != -1 & phase != 0) {
			for (int i = 0; i < 9; i++) {
				linesX[i].draw(m);
				linesY[i].draw(m);
				linesZ[i].draw(m);
			}
		}

		boardRenderer.draw(m, board, frameCount);

	}

	/**
	 * Calls update with each cell's current slot indices; rotateBoard, resetBoard, move and
	 * spawnCell call it after references may have moved.
	 */
	private void updateCellPositions() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					board[i][j][k].update(i, j, k);
				}
			}
		}
	}

	/**
	 * Slides the whole board in one direction by running mergeLine on all 16 lines after clearing
	 * the per-move counters, and returns the largest distance any tile moved, from 0 to 3.
	 */
	public int move(AnimState animAction) {
		bonusReached = false;
		bonusLevel = 0;
		// Capped at 21 so the bonus target 23 - maxTile in mergeLine stays at 2 or more.
		maxTile = Math.min(21, getMaxValue());
		if (hasMoved)
			turnCounter++;
		hasMoved = false;
		merges1 = 0;
		merges2 = 0;
		merges3 = 0;
		maxMerged1 = 0;
		maxMerged2 = 0;
		maxMerged3 = 0;
		maxMerged = 0;
		updateCellPositions();
		int moved = 0;
		int maxMoved = 0;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// LEFT and RIGHT slide along the first index toward 0 or 3, UP and DOWN along the
				// third, OUT and IN along the second; any other action touches no line and returns
				// 0.
				if (animAction == AnimState.MOVE_LEFT) {
					moved = mergeLine(board[0][i][j], board[1][i][j], board[2][i][j], board[3][i][j]);
				} else if (animAction == AnimState.MOVE_RIGHT) {
					moved = mergeLine(board[3][i][j], board[2][i][j], board[1][i][j], board[0][i][j]);
				} else if (animAction == AnimState.MOVE_UP) {
					moved = mergeLine(board[j][i][0], board[j][i][1], board[j][i][2], board[j][i][3]);
				} else if (animAction == AnimState.MOVE_DOWN) {
					moved = mergeLine(board[j][i][3], board[j][i][2], board[j][i][1], board[j][i][0]);
				} else if (animAction == AnimState.MOVE_OUT) {
					moved = mergeLine(board[j][0][i], board[j][1][i], board[j][2][i], board[j][3][i]);
				} else if (animAction == AnimState.MOVE_IN) {
					moved = mergeLine(board[j][3][i], board[j][2][i], board[j][1][i], board[j][0][i]);
				}

				maxMoved = Math.max(maxMoved, moved);
			}
		}
		return maxMoved;
	}

	public void playMoveSound() {
		if (settings.silence == 0)
			soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
	}

	/**
	 * Sounds are skipped while silence is nonzero, but the vibration still follows its own
	 * threshold.
	 */
	public void playMergeSound(int value) {

		if (settings.silence == 0) {
			if (value >= settings.plopLevel)
				soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
			if (value >= settings.tingLevel)
				soundPool.play(soundIds[1], 1, 1, 0, 0, 1);
		}

		if (value >= settings.vibrateLevel)
			vibrate();
	}

	public void playChimeSound() {
		if (settings.silence == 0)
			soundPool.play(soundIds[1], 1, 1, 0, 0, 1);
	}

	/**
	 * Gives the board a quarter turn by reassigning cell references from a snapshot; reading from
	 * board directly would pick up slots already overwritten. For ROTATE_UP, slot [i][0][0] takes
	 * the cell from [i][3][0].
	 */
	public void rotateBoard(AnimState animAction) {

		bonusReached = false;

		Cell[][][] prevBoard = new Cell[4][4][4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					prevBoard[i][j][k] = board[i][j][k];
				}
			}
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					if (animAction == AnimState.ROTATE_UP) {
						board[i][j][k] = prevBoard[i][3 - k][j];
					} else if (animAction == AnimState.ROTATE_DOWN) {
						board[i][j][k] = prevBoard[i][k][3 - j];
					} else if (animAction == AnimState.ROTATE_RIGHT) {
						board[i][j][k] = prevBoard[j][3 - i][k];
					} else if (animAction == AnimState.ROTATE_LEFT) {
						board[i][j][k] = prevBoard[3 - j][i][k];
					} else if (animAction == AnimState.ROTATE_IN) {
						board[i][j][k] = prevBoard[3 - k][j][i];
					} else if (animAction == AnimState.ROTATE_OUT) {
						board[i][j][k] = prevBoard[k][j][3 - i];
					}
				}
			}
		}
		updateCellPositions();
	}

	/**
	 * Reloads the saved board and keeps only the first limit occupied cells in the order i up, j
	 * down, k up, so a limit of 64 keeps every tile. Returns true only in phase 1 when the board
	 * holds at least limit tiles, which is how INIT_GAME reveals one tile per frame.
	 */
	public boolean removeOverflow(int limit) {
		boolean reached = false;
		frameCount = 30;
		CubeRenderer.fillCells(board);

		settings.loadFromSlot(board, settings.currentSlot);
		int count = 0;
		int phaseSum = 0;

		for (int i = 0; i < 4; i++) {
			for (int j = 3; j >= 0; j--) {
				for (int k = 0; k < 4; k++) {
					if (board[i][j][k].phase > 0) {
						count++;

						if (count > limit)
							board[i][j][k].phase = 0;
						else if ((count == limit) & (phase == 1)) {
							if (settings.plops == 1)

								playMoveSound();

							reached = true;

						}

					}

					phaseSum += board[i][j][k].phase;
				}
			}
		}

		updateCellPositions();

		// An empty saved board gets one starting cell: at once on a full restore, or with a sound
		// on the first reveal frame.
		if (limit == 64 & phaseSum == 0)
			spawnCell();
		else {

			if (phaseSum == 0 & limit == 1) {
				spawnCell();
				if (settings.plops == 1) {
					playMoveSound();
				}

			}

		}

		return reached;
	}

	public void playBoxSound() {
		if (settings.silence == 0)
			if (settings.scratch == 1)
				soundPool.play(soundIds[2], 1, 1, 0, 0, 1);
	}

	public void vibrate() {
		vibrator.vibrate(300);
	}

	protected void createSoundPool() {
		if (false & Build.VERSION.SDK_INT >= 21) {
			createSoundPoolApi21();
		} else {
			createLegacySoundPool();
		}
	}

	@TargetApi(21)
	protected void createSoundPoolApi21() {
		AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
	}

	@SuppressWarnings("deprecation")
	protected void createLegacySoundPool() {
		// Up to five streams at once on the music stream, using the pre-API-21 constructor.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Builds the icon screen: fourteen cells with b == 3 get phases 1 to 14 plus 64, that is 65 to
	 * 78, and all others are emptied.
	 */
	public void resetBoard() {
		frameCount = -1;
		CubeRenderer.fillCells(board);

		for (int a = 0; a < 4; a++) {
			for (int b = 0; b < 4; b++) {
				for (int c = 0; c < 4; c++) {

					board[a][b][c].phase = 0;

					if (c == 3 & a == 0 & b == 3)
						board[a][b][c].phase = 1;

					if (c == 3 & a == 1 & b == 3)
						board[a][b][c].phase = 2;

					if (c == 3 & a == 2 & b == 3)
						board[a][b][c].phase = 3;

					if (c == 3 & a == 3 & b == 3)
						board[a][b][c].phase = 4;

					if (c == 2 & a == 2 & b == 3)
						board[a][b][c].phase = 5;

					if (c == 2 & a == 3 & b == 3)
						board[a][b][c].phase = 6;

					if (c == 1 & a == 0 & b == 3)
						board[a][b][c].phase = 7;

					if (c == 1 & a == 1 & b == 3)
						board[a][b][c].phase = 8;

					if (c == 1 & a == 2 & b == 3)
						board[a][b][c].phase = 9;

					if (c == 1 & a == 3 & b == 3)
						board[a][b][c].phase = 10;

					if (c == 0 & a == 0 & b == 3)
						board[a][b][c].phase = 11;

					if (c == 0 & a == 1 & b == 3)
						board[a][b][c].phase = 12;

					if (c == 0 & a == 2 & b == 3)
						board[a][b][c].phase = 13;

					if (c == 0 & a == 3 & b == 3)
						board[a][b][c].phase = 14;

					if (board[a][b][c].phase != 0)
						board[a][b][c].phase = board[a][b][c].phase + 64;
				}
			}
		}

		updateCellPositions();

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {

					// Each cell gets prevY 0 and a random dirty value, a multiple of 3 from 0 to
					// 45.
					board[i][j][k].prevY = 0;
					board[i][j][k].dirty = random.nextInt(16) * 3;
				}
			}
		}
	}

	/**
	 * Puts a phase-1 cell in a uniformly chosen empty slot and saves the board; a full board is
	 * left unchanged and not saved. The second pass walks the slots in the same order as the
	 * count, so pos 0 is the first empty slot found.
	 */
	public void spawnCell() {
		updateCellPositions();
		int empty = 0;
		int pos;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					if (board[i][j][k].phase == 0) {
						empty++;
					}
				}
			}
		}

		if (empty != 0) {
			pos = random.nextInt(empty);
			empty = 0;

			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					for (int k = 0; k < 4; k++) {
						if (board[i][j][k].phase == 0) {
							if (empty == pos) {
								board[i][j][k].phase = 1;
								settings.saveToSlot(board, settings.currentSlot);
								return;
							}
							empty++;
						}
					}
				}
			}
		}
	}

	/**
	 * Highest phase on the board, or 0 when it is empty.
	 */
	public int getMaxValue() {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					result = Math.max(result, board[i][j][k].phase);
				}
			}
		}

		return result;
	}

	/**
	 * Rotation angles in degrees used by drawScene; rotations animate them from 90 back to 0.
	 */
	public float angleZ = 0, angleX = 0, angleY = 0;
	/**
	 * Passed to the cell renderer every frame; -1 also hides grid lines, and 30 is the value left
	 * after an action ends.
	 */
	public int frameCount = 30;

	/**
	 * Set while onDrawFrame runs; a call that finds it set waits in 1 ms sleeps.
	 */
	boolean rendering = false;

	@Override
	public void onDrawFrame(GL10 gl) {
		while (rendering) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}

		rendering = true;

		// With nothing queued the renderer idles at about one frame per 50 ms.
		if (actionQueue.isEmpty()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			drawScene();
		} else {
			// elapsed 0 means the head entry has not started yet.
			if (elapsed == 0) {
				startAction(actionQueue.get(0));
			}

			// Frame numbers start at 1 and advance one per step ms, so at step 2, 7 ms after the
			// start gives frame 4. The cap at duration + 1 lets the wait below exit.
			long frame = Math.min(duration + 1, 1 + (System.currentTimeMillis() - startTime) / step);

			// Wait until the animation has advanced past the last drawn frame
			while (frame <= elapsed) {
				try {
					Thread.sleep(1);
					frame = Math.min(duration + 1, 1 + (System.currentTimeMillis() - startTime) / step);
				} catch (InterruptedException e) {
				}
			}

			// Clamping makes the last frame exactly equal duration, which triggers finishAction;
			// frames can be skipped when drawing is slow.
			frame = Math.min(duration, frame);
			updateAnimation(actionQueue.get(0), frame);
			drawScene();
			if (elapsed == duration) {
				finishAction(actionQueue.get(0));
			}

		}
		rendering = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		// The frustum scales width by the aspect ratio and keeps only depths between 3 and 7 from
		// the eye.
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1.0f);
		// Resources load here because GL objects need the context created for this surface.
		initResources();
	}

}
