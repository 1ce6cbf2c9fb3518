package com.garlaza.infinity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the dice count for the current slot and enables the help buttons only once the board has
 * no adjacent pair left.
 */
public class CongestionActivity extends android.support.v7.a.q {
	
	private Cell dice[][][];
	private SaveManager store;

	private Button helpButton1;
	private Button helpButton2;
	//store commonly used buttons^v
	private Button helpButton3;
	private Button helpButton4;
	private Button helpButton5;
	private TextView scoreView;
	
	private void refreshView () {
		boolean possible = false;

		// The board is rebuilt from storage on every refresh, so the help handlers must save their
		// change before calling this method or it is lost.
		dice = new Cell[4][4][4];
		CubeRenderer.fillCells(dice);
		store.loadFromSlot(dice, store.currentSlot);

		String valueString = "";
		int values = 0;
		// Counts values 0 to 64. Entries are prepended, so the text runs from the highest value
		// down.
		for (int v = 0; v < 65; v++) {
			int numberOfValues = CubeRenderer.countCells(dice, v);
			if (v > 0 & numberOfValues > 0) {
				valueString = (numberOfValues > 1 ? numberOfValues + "x" + v : v) + ", " + valueString;
				values = values + numberOfValues;
			}
		}
		// Drops the trailing ", " of the last entry. For example, two 1s and one 3 give "3, 2x1,
		// ", which becomes "3, 2x1". No dice give an empty text.
		String count = valueString.substring(0, Math.max(0, valueString.length() - 2));
		
		possible = CubeRenderer.hasAdjacentPair(dice);

		// potential display hint
		scoreView.setText(getResources().getString(R.string.congestion_score).replace("##DICES", values + " dices: " + count).replace("##POSSIBLE", possible ? "stil" : "no more"));

		// All five helpers share one rule: they are usable only while no move is possible.
		helpButton1.setEnabled(!possible);
		helpButton2.setEnabled(!possible);
		helpButton3.setEnabled(!possible);
		helpButton4.setEnabled(!possible);
		helpButton5.setEnabled(!possible);
	}

    public void helpClick1 (View v) {
		// Save before refreshing, because refreshView reloads the board from the slot.
		CubeRenderer.shuffleCells(dice);
		store.saveToSlot(dice, store.currentSlot);
		refreshView();
	}

	//**excise the solo**
	public void helpClick2 (View v) {
		CubeRenderer.clearCell(dice, 1);
		store.saveToSlot(dice, store.currentSlot);
		refreshView();
	}
	
	public void helpClick3(View v) {
		// Does the same as helpClick2, then also clears value 2.
		CubeRenderer.clearCell(dice, 1);
		CubeRenderer.clearCell(dice, 2);
		store.saveToSlot(dice, store.currentSlot);
		refreshView();
	}

	public void helpClick4(View v) {
		// Each later helper clears one more value, from 1 up.
		CubeRenderer.clearCell(dice, 1);
		CubeRenderer.clearCell(dice, 2);
		CubeRenderer.clearCell(dice, 3);
		store.saveToSlot(dice, store.currentSlot);
		refreshView();
	}

	public void helpClick5(View v) {
		CubeRenderer.clearCell(dice, 1);
		CubeRenderer.clearCell(dice, 2);
		CubeRenderer.clearCell(dice, 3);
		CubeRenderer.clearCell(dice, 4);
		store.saveToSlot(dice, store.currentSlot);
		refreshView();
	}

	public void showManual () {
		Dialogs.show(this, getResources().getString(R.string.action_congestion), getResources().getString(R.string.congestion_manual));
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_congestion);
		Toolbar toolbar = findViewById(R.id.toolbar);
		a(toolbar);

		g().a(true);

		store = new SaveManager(this);
		
		scoreView = findViewById(R.id.textView_congestion);
		
		helpButton1 = findViewById(R.id.button_congestion_1);
		helpButton2 = findViewById(R.id.button_congestion_2);
		helpButton3 = findViewById(R.id.button_congestion_3);
		helpButton4 = findViewById(R.id.button_congestion_4);
		helpButton5 = findViewById(R.id.button_congestion_5);

		refreshView();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_congestion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			case R.id.action_congestionManual: {
				showManual();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
