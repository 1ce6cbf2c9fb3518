/*
 * Stores the attached seek bar's progress plus 2 in prefs.vibrateLevel on each change, so the
 * lowest position gives 2, then has the activity refresh its labels.
 */
package com.garlaza.infinity;

import android.widget.SeekBar;

class VoiceVolumeListener implements SeekBar.OnSeekBarChangeListener {

	final SoundsActivity activity;
	
	VoiceVolumeListener(SoundsActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.prefs.vibrateLevel = progress + 2;
		activity.updateLabels();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
