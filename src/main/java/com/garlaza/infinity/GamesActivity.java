/*
 * Manages seven save slots of 4x4x4 cell boards, showing each slot on a radio button and letting
 * the user select, clear, copy, export, import, upload or download a slot. refreshPool is the hub:
 * it rewrites slot 6 with a fixed numbered board, loads every slot to find the first empty slot
 * and the best-scoring slot among 0–5, labels the radio buttons and enables or disables the action
 * buttons. Most actions change storage and then call refreshPool. Export and import check the
 * storage-write permission first; when it is missing they request it with code 1 (import) or 2
 * (export), and onRequestPermissionsResult reruns the action once it is granted.
 */
package com.garlaza.infinity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import remote.RemoteGameStore;

public class GamesActivity extends android.support.v7.a.q {

	/**
	 * Created in onCreate; it holds currentSlot and sync, which refreshPool reads, so it must
	 * exist before onStart calls refreshPool.
	 */
	SaveManager store;

	// scoring system
	private Integer emptySlot = -1;
	/**
	 * Set by refreshPool to the slot with the highest score among slots 0–5, or -1 if no slot beat
	 * the starting value. Only a strictly greater score replaces the best, so on a tie the earlier
	 * slot stays.
	 */
	private Integer bestSlot = -1;
	/**
	 * Running maximum, compared as a (high, low) pair: high decides first, and low only counts
	 * when the high values are equal.
	 */
	private LargeNumber bestScore = new LargeNumber();

	private CheckBox syncCheckBox;

	/**
	 * Maps slots 0–6 to their radio buttons and any other index to null; refreshPool only passes
	 * 0–6.
	 */
	private RadioButton slotButton (int slot) {
		return slot == 0 ? findViewById(R.id.gamePool_select0) : slot == 1 ? findViewById(R.id.gamePool_select1) : slot == 2 ? findViewById(R.id.gamePool_select2) : slot == 3 ? findViewById(R.id.gamePool_select3) : slot == 4 ? findViewById(R.id.gamePool_select4) : slot == 5 ? findViewById(R.id.gamePool_select5) : slot == 6 ? findViewById(R.id.gamePool_select6) : null;
	}

	// code = [1] import and [2] export
	final void requestStoragePermission (int code) {
		// Both codes request the same permission. The code only tells onRequestPermissionsResult
		// which action to resume, and any other code requests nothing.
		if (code == 1) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		} else if (code == 2) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
	}

	final void refreshPool () {
		// Reset on every call so results from an earlier refresh never carry over.
		emptySlot = -1;
		bestSlot = -1;
		bestScore = new LargeNumber(); // reset
		boolean isSelectedSlotEmpty = false;
		boolean isSelectedSlotStarter = false;

		// slot 6 always holds a freshly numbered board
		initDefaultSlot();

		// examine all slots to get the next free slot + best score
		for (int g = 0; g < 7; g++) {
			Cell[][][] games = new Cell[4][4][4];
			CubeRenderer.fillCells(games);
			store.loadFromSlot(games, g);
			// The score comes from toMask and the highest cell value from maxCellValue. A slot
			// counts as empty only when both are zero.
			LargeNumber currentScore = CubeRenderer.toMask(games);
			Integer top = CubeRenderer.maxCellValue(games);

			// Slot 6 is left out of the empty-slot and best-score searches, so copy, import and
			// download never target it, but its radio button is still updated below.
			if (g < 6) {
				// free button
				boolean found = emptySlot == -1;
				// found turns false once emptySlot is set, so only the first empty slot is kept.
				// For example, if slots 2 and 4 are empty, emptySlot becomes 2.
				if (currentScore.isZero() & found) {
					if (top == 0) {
						emptySlot = g;
					}
				}
				// best game
				if ((bestScore.high < currentScore.high) | bestScore.high.equals(currentScore.high) & (bestScore.low < currentScore.low)) {
					// Reached when high is greater, or when high is equal and low is greater; &
					// binds tighter than |, so the equality test pairs with the low test. For
					// example, a best of (5, 9) is replaced by (5, 10) but not by (4, 99).
					bestScore.high = currentScore.high;
					bestScore.low = currentScore.low;
					bestSlot = g;
				}
			}

			RadioButton sb = slotButton(g);
			// The checked radio follows store.currentSlot, and the two flags set here drive the
			// button states below.
			if (g == store.currentSlot) {
				sb.setChecked(true); // init radio selection
				isSelectedSlotEmpty = currentScore.isZero() & top == 0;
				// True only for this one fixed score pair; it turns off copy, export and upload
				// for the selected slot.
				isSelectedSlotStarter = currentScore.high == 73786976 & currentScore.low == 294838206452L;
			}
			updateSlotButton(store, g, currentScore, top, sb);
		}

		// update button states
		Button b = findViewById(R.id.gamePool_clear);
		// Clear is off for a slot that is already empty, for slot 6, and for the best-scoring
		// slot.
		b.setEnabled(!isSelectedSlotEmpty & store.currentSlot != 6 & bestSlot != store.currentSlot);

		b = findViewById(R.id.gamePool_copy);
		// Copy needs a free target (emptySlot not -1) and a non-empty source.
		b.setEnabled(!isSelectedSlotStarter & store.currentSlot != 6 & emptySlot != -1 & !isSelectedSlotEmpty);

		b = findViewById(R.id.gamePool_export);
		// Export needs storage in the MEDIA_MOUNTED state; import below also accepts read-only
		// storage.
		b.setEnabled(!isSelectedSlotStarter & isStorageMounted() & store.currentSlot != 6 & !isSelectedSlotEmpty);

		b = findViewById(R.id.gamePool_import);
		b.setEnabled(emptySlot != -1 & isStorageReadable());

		b = findViewById(R.id.gamePool_upload);
		// Upload and download are enabled only when sync is 0, which is the state where the
		// sync checkbox is unchecked.
		b.setEnabled(canSync() & store.currentSlot != 6 & !isSelectedSlotEmpty & !isSelectedSlotStarter & store.sync == 0);

		b = findViewById(R.id.gamePool_download);
		// Download writes into emptySlot, so it needs one free slot.
		b.setEnabled(emptySlot != -1 & canSync() & store.sync == 0);
	}

	/**
	 * Runs on every refresh, so anything saved in slot 6 is replaced by the numbered board each
	 * time refreshPool runs.
	 */
	private void initDefaultSlot () {
		Cell[][][] empty = new Cell[4][4][4];
		fillSequence(empty);
		store.saveToSlot(empty, 6);
	}

	/**
	 * Sets phase from 1 to 64 with k varying fastest: [0][0][0] gets 1, [0][0][3] gets 4,
	 * [0][1][0] gets 5 and [3][3][3] gets 64.
	 */
	private void fillSequence (Cell[][][] cells) {
		int n = 1;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++, n++) {
					cells[i][j][k] = new Cell();
					cells[i][j][k].phase = n;
				}
			}
		}
	}

	/**
	 * currentSlot must be set before refreshPool, which uses it to pick the checked radio and the
	 * button states.
	 */
	private void selectSlot (Integer newGame) {
		// remember the selected slot
		store.currentSlot = newGame;
		// The settings are saved before the refresh so that the selection persists.
		store.saveSettings();
		refreshPool();
	}

	public void gamePoolSelect0 (View v) {
		selectSlot(0);
	}
	public void gamePoolSelect1 (View v) {
		selectSlot(1);
	}
	public void gamePoolSelect2 (View v) {
		selectSlot(2);
	}
	public void gamePoolSelect3 (View v) {
		selectSlot(3);
	}
	public void gamePoolSelect4 (View v) {
		selectSlot(4);
	}
	public void gamePoolSelect5 (View v) {
		selectSlot(5);
	}
	public void gamePoolSelect6 (View v) {
		selectSlot(6);
	}
    
    void showExportDialog (String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.action_export));
		builder.setMessage(getResources().getString(R.string.export_text).replace("##0", fileName)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new GamesCloseListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void gamePoolExport (View v) {
		exportGame(true);
	}

	// force: if asking for permission is requred, then call this method again after granting permission -> force=false
	// otherwise, use force=true
	public void exportGame (Boolean force) {
		// With permission, the current slot is exported at once. Without it, only a forced call
		// (the button) asks for it; the retry from onRequestPermissionsResult passes false and so
		// never starts another request.
		boolean sufficientPermissions = android.support.v4.a.a.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (sufficientPermissions) {
			Cell[][][] games = new Cell[4][4][4];
			CubeRenderer.fillCells(games);
			store.loadFromSlot(games, store.currentSlot);
			saveGame(games);
		} else {
			if (force) {
				// This returns true after an earlier denial where the user did not ask to stop
				// being asked, and the explanation dialog is then shown first. It returns false on
				// the first request or after a permanent denial, and the system request runs
				// directly.
				boolean notDeniedPermanently = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (notDeniedPermanently) {
					showPermissionRationale(2);
				} else {
					requestStoragePermission(2);
				}
			}
		}
    }

	/**
	 * If a file with the export name exists, its contents are loaded only so the confirmation can
	 * show its highest value and score. The board to export is kept in finalGames and passed to
	 * the Yes listener. Otherwise exportState writes the board and returns the text shown in the
	 * dialog.
	 */
	public void saveGame (Cell[][][] games) {
		String fileName = store.getExportName(games);
		if (store.externalFileExists(fileName)) {
			final Cell[][][] finalGames = games;
			games = new Cell[4][4][4];
			CubeRenderer.fillCells(games);
			store.loadFromExternalFile(games, fileName);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.action_export));
			builder.setMessage(getResources().getString(R.string.exists_text).replace("##0", fileName + "\n" + "[" + CubeRenderer.maxCellValue(games).toString() + "] " + CubeRenderer.toMask(games).toString())).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new GamesImportListener(this, finalGames)).setNeutralButton(getResources().getString(R.string.no), new GamesDismissListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			String message = store.exportState(games);
			refreshPool();
			showExportDialog(message);
		}
	}

	/**
	 * code (1 import, 2 export) is passed to the Yes button's listener.
	 */
	public void showPermissionRationale (int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.permission_title));
		builder.setMessage(getResources().getString(R.string.permission_text)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new GamesDeleteListener(this, code)).setNeutralButton(getResources().getString(R.string.no), new GamesCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void gamePoolClear (View v) {
		Cell[][][] empty = new Cell[4][4][4];
		CubeRenderer.fillCells(empty);
		store.saveToSlot(empty, store.currentSlot);
		refreshPool();
	}
	
	public void gamePoolCopy (View v) {
		Cell[][][] games = new Cell[4][4][4];
		CubeRenderer.fillCells(games);
		store.loadFromSlot(games, store.currentSlot);
		// emptySlot comes from the last refreshPool; the copy button is enabled only when it is
		// not -1.
		store.saveToSlot(games, emptySlot);
		refreshPool();
	}

	public void gamePoolImport (View v) {
		importGame(true);
	}

	public void importGame (Boolean force) {
		boolean sufficientPermissions = android.support.v4.a.a.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (sufficientPermissions) {
			Intent intent = new Intent(this, ImportActivity.class);
			// The target slot goes to ImportActivity as the extra "clearGame".
			intent.putExtra("clearGame", emptySlot);
			startActivity(intent);
			// This runs right after the activity starts, not after the import ends; onStart
			// refreshes again when this screen returns.
			refreshPool();
		} else {
			if (force) {
				boolean notDeniedPermanently = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (notDeniedPermanently) {
					showPermissionRationale(1);
				} else {
					requestStoragePermission(1);
				}
			}
		}
	}

	public void gamePoolUpload (View v) {
		Cell[][][] games = new Cell[4][4][4];
		CubeRenderer.fillCells(games);
		store.loadFromSlot(games, store.currentSlot);
		// Local slots do not change here, so no refresh follows.
		RemoteGameStore.upload(this, new SaveCodec().encode(games));
    }

	public void gamePoolDownload (View v) {
		Cell[][][] games = new Cell[4][4][4];
		CubeRenderer.fillCells(games);
		new SaveCodec().decode(RemoteGameStore.download(this), games);
		// Saved into the first empty slot; the download button is enabled only when one exists.
		store.saveToSlot(games, emptySlot);
		refreshPool();
    }

	// writable external storage
	public boolean isStorageMounted () {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStorageReadable(){
		String state = Environment.getExternalStorageState();

		if ((Environment.MEDIA_MOUNTED.equals(state)) ||
				(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always true, so only the slot and sync conditions control upload and download.
	 */
	public boolean canSync () {
		return true;
	}

	public void showManual () {
		// ##0 in the manual text is replaced by the save folder path.
		Dialogs.show(this, getResources().getString(R.string.action_games), getResources().getString(R.string.games_manual).replace("##0", store.getSaveFolderPath()));
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_games);
		Toolbar toolbar = findViewById(R.id.toolbar);
		a(toolbar);

		g().a(true);

		store = new SaveManager(this);

		syncCheckBox = findViewById(R.id.checkBox_sync);
		// The checkbox is checked only when sync is 1.
		syncCheckBox.setChecked(store.sync == 1);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_game_pool, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			case R.id.action_gamePoolManual: {
				showManual();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A slot whose highest value is above 0 shows its save date, highest value and score; any
	 * other slot shows the NEW GAME label. A null button is skipped.
	 */
	private void updateSlotButton (SaveManager store, int slot, LargeNumber score, Integer highestDice, RadioButton sb) {
		if (sb != null) {
			if (highestDice > 0) {
				sb.setText(" " + store.getSaveDate(slot) + " - " + highestDice.toString() + "\n " + score.toString());
			} else {
				sb.setText(" NEW GAME - " + highestDice.toString() + "\n CLEAR");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		// export/import, request read/write permission
		// trivia: after confirming the request dialog, this method is invoked by the system
		switch (requestCode) {
			// Each case reruns its action with force false, so a refusal cannot start a request
			// loop. An empty grantResults, as with a cancelled request, does nothing.
			case 1: {
				// import - request (request == 1)
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					importGame(false);
				}
				return;
			}
			case 2: {
				// export - request (request == 2)
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					exportGame(false);
				}
				return;
			}
		}
	}

	@Override
	public void onStart () {
		super.onStart();
		// Refreshing in onStart rather than onCreate also updates the list when the user returns
		// from ImportActivity.
		refreshPool();
	}

	public void syncToggle (View v) {
		// Flips sync between 0 and 1, so 0 becomes 1 and 1 becomes 0.
		store.sync = (store.sync + 1) % 2;
		store.saveSettings();
		// Refreshing applies the new sync value, because upload and download need sync 0.
		refreshPool();
	}
}
