/*
 * Drives GamesActivity and ImportActivity under Robolectric against real SaveManager storage. Each
 * test seeds slots or external files through a SaveManager, clicks views or dialog buttons, and
 * then reads the slots back into fresh boards to check what the screen wrote. setUp grants the
 * storage permission and mounts external storage before it builds the SaveManager, so the export
 * and import tests see a writable save folder. Boards come from GameTest.board, which sets phases
 * along the first x line. Dialog clicks idle the main looper, so any follow-up dialog exists
 * before it is read.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The game pool and import screens, with the user granting storage and Android mounting it.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePoolTest {
	/**
	 * Built in setUp. The screens use their own SaveManager objects, so the tests see the screens'
	 * work only through what is stored.
	 */
	SaveManager store;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store = new SaveManager(RuntimeEnvironment.getApplication());
	}

	private static Cell[][][] board(int... xValues) {
		return GameTest.board(xValues);
	}

	/**
	 * Loads the stored slot into an empty board, so each check reads what was saved, not what a
	 * screen holds in memory.
	 */
	private Cell[][][] slot(int slot) {
		Cell[][][] cells = board();
		store.loadFromSlot(cells, slot);
		return cells;
	}

	private static boolean enabled(GamesActivity pool, int id) {
		return ((Button) pool.findViewById(id)).isEnabled();
	}

	private static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Clicks a button on the newest dialog, runs the queued main-thread work, and then returns
	 * whichever dialog is newest, which may be a follow-up dialog or the same one.
	 */
	private static AlertDialog clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The shadow's message is a CharSequence, so it is turned into a String for equality and
	 * prefix checks.
	 */
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * setup() runs create, start and resume, so the buttons already carry their first enabled
	 * states.
	 */
	private GamesActivity startPool() {
		return Robolectric.buildActivity(GamesActivity.class).setup().get();
	}

	@Test
	public void selectingASlotSavesItAndSetsTheButtons() {
		store.saveToSlot(board(5), 2);
		GamesActivity pool = startPool();
		click(pool, R.id.gamePool_select2);
		// Selecting a slot stores currentSlot, and a second SaveManager reads it back from
		// storage.
		assertEquals(2, (int) new SaveManager(pool).currentSlot);
		assertTrue(((RadioButton) pool.findViewById(R.id.gamePool_select2)).isChecked());
		assertFalse(enabled(pool, R.id.gamePool_clear));
		assertTrue(enabled(pool, R.id.gamePool_copy));
		assertTrue(enabled(pool, R.id.gamePool_export));
		// Sync starts switched on, and upload stays disabled while it is; the sync test turns it
		// off to enable upload.
		assertFalse(enabled(pool, R.id.gamePool_upload));

		// Slot 6 is never saved here, yet it loads as the numbered board. Cell [0][1][0] is n =
		// 0*16 + 1*4 + 0 = 4 in numberCells order, so its phase is 4 + 1 = 5. The largest phase is
		// 64, and the radio label ends with that board's mask, the same string SaveTest checks.
		// Copy and export are off for this slot.
		click(pool, R.id.gamePool_select6);
		assertFalse(enabled(pool, R.id.gamePool_copy));
		assertFalse(enabled(pool, R.id.gamePool_export));
		assertEquals(5, slot(6)[0][1][0].phase);
		assertEquals(64, (int) CubeRenderer.maxCellValue(slot(6)));
		assertTrue(((RadioButton) pool.findViewById(R.id.gamePool_select6)).getText().toString().endsWith("73 786 976 294 838 206 452"));

		// The pool manual names the real save folder path.
		shadowOf(pool).clickMenuItem(R.id.action_gamePoolManual);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Export writes it into " + store.getSaveFolderPath() + ","));
	}

	@Test
	public void clearEmptiesTheSlotAndCopyFillsTheFirstEmptyOne() {
		store.saveToSlot(board(5), 0);
		store.saveToSlot(board(3, 3), 1);
		GamesActivity pool = startPool();
		click(pool, R.id.gamePool_select1);
		// Copy writes slot 1 into slot 2, the first empty slot after slots 0 and 1, so 3 shows up
		// at [1][0][0] there.
		click(pool, R.id.gamePool_copy);
		assertEquals(3, slot(2)[1][0][0].phase);
		// Clear empties only the selected slot 1 and leaves slot 0 as it was.
		click(pool, R.id.gamePool_clear);
		assertTrue(CubeRenderer.toMask(slot(1)).isZero());
		assertEquals(5, slot(0)[0][0][0].phase);
	}

	@Test
	public void exportWritesTheFileAndAsksBeforeOverwritingIt() {
		store.saveToSlot(board(5), 0);
		GamesActivity pool = startPool();
		click(pool, R.id.gamePool_export);
		// The exported name is the current date, a dash, 05 for this board's 5, and the .jjj
		// extension.
		File file = new File(store.getSaveFolderPath(), new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + "-05.jjj");
		assertTrue(file.exists());
		assertEquals("The game was saved to\n" + file.getAbsolutePath(), message(ShadowAlertDialog.getLatestAlertDialog()));

		// The new board keeps 5, so a second export on the same day targets the same name and asks
		// before writing. Confirming overwrites the file with the new board, whose [1][0][0] is 2.
		store.saveToSlot(board(5, 2), 0);
		click(pool, R.id.gamePool_export);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("This file exists already:\n" + file.getName()));
		assertEquals("The game was saved to\n" + file.getAbsolutePath(), message(clickDialog(AlertDialog.BUTTON_POSITIVE)));
		Cell[][][] exported = board();
		assertTrue(store.loadFromExternalFile(exported, file.getName()));
		assertEquals(2, exported[1][0][0].phase);
	}

	@Test
	public void exportWithoutPermissionAsksForItAndExportsOnTheGrant() {
		// Denied permission makes the first export request it with request code 2 and write
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		store.saveToSlot(board(7), 0);
		GamesActivity pool = startPool();
		click(pool, R.id.gamePool_export);
		ShadowActivity.PermissionsRequest request = shadowOf(pool).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertEquals(0, store.listSaveFiles().length);

		// Once Android says a rationale should be shown, export first shows a "Storage" dialog,
		// and its positive button sends a new request with the same code.
		shadowOf(pool.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		click(pool, R.id.gamePool_export);
		assertEquals("Storage", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(request, shadowOf(pool).getLastRequestedPermission());
		assertEquals(2, shadowOf(pool).getLastRequestedPermission().requestCode);

		// The permission is granted first, then the result for code 2 is delivered; the screen
		// then runs the pending export, which writes the one file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		pool.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(1, store.listSaveFiles().length);
	}

	@Test
	public void importOpensTheImportScreenForTheEmptySlot() {
		store.saveToSlot(board(5), 0);
		GamesActivity pool = startPool();
		// Slot 0 is filled and slot 1 is empty, so the import screen is started with clearGame set
		// to 1.
		click(pool, R.id.gamePool_import);
		Intent started = shadowOf(pool).getNextStartedActivity();
		assertEquals(ImportActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("clearGame", -1));
	}

	@Test
	public void syncTogglesUploadAndDownloadWhichBringsTheBoardBack() {
		store.saveToSlot(board(5, 4), 0);
		GamesActivity pool = startPool();
		// Download stays disabled while sync is on.
		assertFalse(enabled(pool, R.id.gamePool_download));
		// Turning sync off is stored as sync 0 and enables both upload and download.
		click(pool, R.id.checkBox_sync);
		assertEquals(0, (int) new SaveManager(pool).sync);
		assertFalse(((CheckBox) pool.findViewById(R.id.checkBox_sync)).isChecked());
		assertTrue(enabled(pool, R.id.gamePool_upload));
		assertTrue(enabled(pool, R.id.gamePool_download));

		// Uploading slot 0 and then downloading lands the board in slot 1 with both its 5 and its
		// 4 intact.
		click(pool, R.id.gamePool_upload);
		click(pool, R.id.gamePool_download);
		assertEquals(4, slot(1)[1][0][0].phase);
		assertEquals(5, slot(1)[0][0][0].phase);
	}

	private ImportActivity startImport(int clearSlot) {
		// The clearGame extra names the slot that an import writes into.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class).putExtra("clearGame", clearSlot);
		return Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
	}

	private static ListView list(ImportActivity screen) {
		return screen.findViewById(R.id.listView);
	}

	/**
	 * Each adapter item prints as {game=name\nsummary}, which the row checks below compare whole.
	 */
	private static String row(ImportActivity screen, int position) {
		return list(screen).getAdapter().getItem(position).toString();
	}

	/**
	 * Gets a row view from the adapter and passes it, with the position as id, to
	 * performItemClick, which runs the screen's item click listener.
	 */
	private static void tap(ImportActivity screen, int position) {
		ListView list = list(screen);
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, position);
	}

	@Test
	public void importListsTheFilesAndImportsTheTappedOne() {
		// exportState returns the written file's path, so getName gives the name as it appears in
		// the list.
		String good = new File(store.exportState(board(6, 1))).getName();
		store.writeExternalFile("123", "bad.jjj");
		ImportActivity screen = startImport(2);
		assertEquals(2, list(screen).getAdapter().getCount());
		shadowOf(screen).clickMenuItem(R.id.action_importManual);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("These are the games in " + store.getSaveFolderPath() + "."));
		// A file whose contents do not decode is still listed, with ? for its value and an error
		// in place of the mask.
		assertEquals("{game=bad.jjj\n? - ERROR: wrong file format!}", row(screen, 0));
		// A readable file shows its board's value 6 and the board's mask.
		assertEquals("{game=" + good + "\n6 - " + CubeRenderer.toMask(board(6, 1)) + "}", row(screen, 1));

		// Tapping a row offers Import, Delete and Cancel on the positive, negative and neutral
		// buttons.
		tap(screen, 1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Import Delete Cancel", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
				+ offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " " + offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// Importing writes both cells of the file's board into slot 2, the clearGame slot, and
		// closes the screen.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, slot(2)[0][0][0].phase);
		assertEquals(1, slot(2)[1][0][0].phase);
		assertTrue(screen.isFinishing());

		// A second screen for slot 3 imports row 0, the unreadable bad.jjj; the checks fix what
		// that leaves in slot 3 and in currentSlot.
		screen = startImport(3);
		tap(screen, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(64, (int) CubeRenderer.maxCellValue(slot(3)));
		assertEquals(6, (int) new SaveManager(screen).currentSlot);
	}

	@Test
	public void deleteAsksAgainRemovesTheFileAndRelists() {
		store.writeExternalFile("123", "bad.jjj");
		store.exportState(board(6));
		ImportActivity screen = startImport(2);
		tap(screen, 0);
		// Delete does not remove the file at once; it opens a second dialog that quotes the row's
		// text, newline included.
		AlertDialog confirm = clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Delete bad.jjj\n? - ERROR: wrong file format! for good?", message(confirm));
		// Confirming removes the file and lists the folder again, which leaves one row. Unlike
		// import, it keeps the screen open.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(store.externalFileExists("bad.jjj"));
		assertEquals(1, list(screen).getAdapter().getCount());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aFileNamedInCapitalsImportsItsBoardAndDeletes() {
		File exported = new File(store.exportState(board(9, 2)));
		// The listing matches the extension without regard to case, so the renamed file is still
		// offered and imported.
		assertTrue(exported.renameTo(new File(exported.getParentFile(), "OLDGAME.JJJ")));
		ImportActivity screen = startImport(2);
		tap(screen, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, slot(2)[0][0][0].phase);
		assertEquals(2, slot(2)[1][0][0].phase);

		// On a new screen, Delete and then the confirmation remove the upper-case file.
		screen = startImport(3);
		tap(screen, 0);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(store.externalFileExists("OLDGAME.JJJ"));
	}
}
