/*
 * Writes a size derived from the seek bar into prefs.cubeSize on every change, including changes
 * set from code, then calls the activity's loadSettings; touches are ignored.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class SensitivityOffsetListener implements SeekBar.OnSeekBarChangeListener {

	final SensitivityActivity activity;
	
	SensitivityOffsetListener(SensitivityActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Progress 0 maps to 900; for example, 100 gives 1000, the default size.
		activity.prefs.cubeSize = progress + 900;
		activity.loadSettings();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
