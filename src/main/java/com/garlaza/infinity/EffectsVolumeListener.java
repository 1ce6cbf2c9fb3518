/*
 * Stores the attached seek bar's progress plus 2 in prefs.plopLevel on every change, including
 * changes set from code, then has the activity refresh its labels.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class EffectsVolumeListener implements SeekBar.OnSeekBarChangeListener {

	final SoundsActivity activity;
	
	EffectsVolumeListener(SoundsActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { 
		activity.prefs.plopLevel = progress + 2;	 
		activity.updateLabels();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
