/*
 * Sets prefs.tapLength to the seek bar's progress and, if that rises above swipeLength, raises
 * swipeLength to match before calling the activity's loadSettings.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class SensitivityMinListener implements SeekBar.OnSeekBarChangeListener{

	final SensitivityActivity activity;
	
	SensitivityMinListener(SensitivityActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.prefs.tapLength = progress;
		// Keeps swipeLength at least tapLength: with swipeLength 90, progress 120 sets both to
		// 120.
		if (activity.prefs.tapLength > activity.prefs.swipeLength){
			activity.prefs.swipeLength = activity.prefs.tapLength;
		}
		
		activity.loadSettings();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
