/*
 * Lists the save files in the save folder, each with its highest value and score, and lets the
 * user import one into the slot GamesActivity passes as the extra "clearGame", or delete it.
 * onCreate reads that slot and builds the list once through loadGameList. Clicks go to
 * ImportItemClickListener, and the import and delete dialogs pass the chosen file name to their
 * button listeners.
 */
package com.garlaza.infinity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ImportActivity extends android.support.v7.a.q {

	private SimpleAdapter adapter ;
	/**
	 * A raw list of one-key maps, each holding its text under "game" for the SimpleAdapter.
	 */
	List games;

	private SaveManager store;
	/**
	 * Stays -1 when the intent has no such extra.
	 */
	private int clearSlot = -1; // emptySlot passed from parent

	/**
	 * A board that loads is saved into clearSlot. If loading fails, the board is passed to
	 * numberCells, still saved into clearSlot, and the selection switches to slot 6 and is saved.
	 */
	final void importFile(String fileName) {
		Cell[][][] loadedGamesDice = new Cell[4][4][4];
		CubeRenderer.fillCells(loadedGamesDice);
		if (store.loadFromExternalFile(loadedGamesDice, fileName)) {
			store.saveToSlot(loadedGamesDice, clearSlot);
		} else {
			CubeRenderer.numberCells(loadedGamesDice);
			store.saveToSlot(loadedGamesDice, clearSlot);
			store.currentSlot = 6;
			store.saveSettings();
		}
	}

	final void deleteGame(String fileName) {
		store.deleteExternalFile(fileName);
	}

	/**
	 * With no "jjj", indexOf returns -1 and the result is the first two characters.
	 */
	final String extractName(String longString) {
		// Keeps the text up to and including the first "jjj", in any case. For example,
		// "abcJJJ\n12 - x" gives "abcJJJ".
		return longString.substring(0, longString.toLowerCase().indexOf("jjj") + 3);
	}

	final void loadGameList() {
		games = new ArrayList();
		File[] files = store.listSaveFiles();
		// backupIds shares its index with files. Each entry is the file name, a newline, and then
		// "max - score" or an error note for a file that fails to load.
		String[] backupIds = new String[files.length];

		// MAKE LIST
		for (int i = files.length; i > 0; i--) {
			Cell[][][] loadedGamesDice = new Cell[4][4][4];
			CubeRenderer.fillCells(loadedGamesDice);
			if (store.loadFromExternalFile(loadedGamesDice, files[i - 1].getName())) {
				backupIds[i - 1] = files[i - 1].getName() + "\n" + CubeRenderer.maxCellValue(loadedGamesDice).toString() + " - " + CubeRenderer.toMask(loadedGamesDice).toString();
			} else {
				backupIds[i - 1] = files[i - 1].getName() + "\n? - ERROR: wrong file format!";
			}
		}
		// Sorted ascending and then added from the end, so the list is in descending string order.
		// Since each entry starts with the file name, this follows the names, for example "b..."
		// above "a...".
		Arrays.sort(backupIds);
		for (int i = backupIds.length; i > 0; i--) {
			games.add(createGameEntry("game", backupIds[i - 1]));
		}

		ListView list = findViewById(R.id.listView);
		// The "game" value of each map is shown in the built-in text1 view.
		adapter = new SimpleAdapter(this, games, android.R.layout.simple_list_item_1, new String[]{"game"}, new int[]{android.R.id.text1});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ImportItemClickListener(this));
	}

	// create a new list entry in the list view UI
	private HashMap createGameEntry(String name, String number) {
		HashMap entry = new HashMap();
		entry.put(name, number);
		return entry;
	}

	/**
	 * Each of the three buttons receives the file name through its listener.
	 */
	public void showImportDialog(String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.action_import));
		builder.setMessage(getResources().getString(R.string.import_text).replace("##0", fileName)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.myImport), new ImportSaveAndFinishListener(this, fileName))
				.setNegativeButton(getResources().getString(R.string.delete), new ImportOverwriteListener(this, fileName))
				.setNeutralButton(getResources().getString(R.string.cancel), new ImportCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDeleteDialog(String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.action_delete));
		builder.setMessage(getResources().getString(R.string.delete_text).replace("##0", fileName)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.delete), new ImportSaveAndLoadListener(this, fileName))
				.setNeutralButton(getResources().getString(R.string.cancel), new ImportDismissListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showManual() {
		Dialogs.show(this, getResources().getString(R.string.action_import), getResources().getString(R.string.import_manual).replace("##0", store.getSaveFolderPath()));
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		Toolbar toolbar = findViewById(R.id.toolbar);
		a(toolbar);

		g().a(true);

		store = new SaveManager(this);
		clearSlot = getIntent().getIntExtra("clearGame", -1);

		// The list is built only here, so it changes only when loadGameList is called again.
		loadGameList();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_import, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			case R.id.action_importManual: {
				showManual();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
