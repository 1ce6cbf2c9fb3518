/*
 * Sets prefs.swipeLength to the seek bar's progress and, if that drops below tapLength, lowers
 * tapLength to match before calling the activity's loadSettings.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class SensitivityMaxListener implements SeekBar.OnSeekBarChangeListener{

	final SensitivityActivity activity;
	
	SensitivityMaxListener(SensitivityActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.prefs.swipeLength = progress;
		// Keeps tapLength at most swipeLength: with tapLength 50, progress 30 sets both to 30.
		if (activity.prefs.swipeLength < activity.prefs.tapLength){
			activity.prefs.tapLength = activity.prefs.swipeLength;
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
