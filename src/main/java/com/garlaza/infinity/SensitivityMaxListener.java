package com.garlaza.infinity;

import android.widget.SeekBar;

class SensitivityMaxListener implements SeekBar.OnSeekBarChangeListener{

	final SensitivityActivity activity;
	
	SensitivityMaxListener(SensitivityActivity pActivity){
		activity = pActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.prefs.sensitivityMax = progress;
		// Keeps min <= max by pulling min down when max falls below it.
		if (activity.prefs.sensitivityMax < activity.prefs.sensitivityMin){
			activity.prefs.sensitivityMin = activity.prefs.sensitivityMax;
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
