/*
 * Stores the attached seek bar's progress plus 2 in prefs.tingLevel whenever it changes, including
 * changes made from code, then has the activity refresh its labels.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class MusicVolumeListener implements SeekBar.OnSeekBarChangeListener {

	final SoundsActivity activity;
	
	MusicVolumeListener(SoundsActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { 
		activity.prefs.tingLevel = progress + 2;
		activity.updateLabels();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
