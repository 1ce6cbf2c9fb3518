/*
 * Writes the attached seek bar's progress directly into prefs.swipeGap on every change, with no
 * offset, then calls the activity's loadSettings; touch start and stop are ignored.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class SensitivityBarListener implements SeekBar.OnSeekBarChangeListener {

	final SensitivityActivity activity;
	
	SensitivityBarListener(SensitivityActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.prefs.swipeGap = progress;
		activity.loadSettings();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
