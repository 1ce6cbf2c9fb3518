/*
 * Settings screen for touch sensitivity and cube size, kept in SaveManager. onCreate loads the
 * saved values into the wiggle checkbox and four seek bars, then attaches a listener to each bar.
 * onStop reads every widget back into prefs and saves, so the widgets' state is what gets stored.
 * The values written here are the ones GameView reads through renderer.settings to classify
 * swipes, taps and wiggles.
 */
package com.garlaza.infinity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

public class SensitivityActivity extends android.support.v7.a.q {
    SaveManager prefs;
    private CheckBox wiggleBox;
    private TextView sensitivityLabel, tapLabel;
    private TextView angleLabel, sizeLabel;
    private SeekBar sensitivitySeekBar;
    private SeekBar tapSeekBar;
    private SeekBar angleSeekBar, sizeSeekBar;

    /**
     * Pushes prefs into the widgets and labels. It is called at startup and after a reset, so both
     * paths show the same values.
     */
    final void loadSettings(){
        wiggleBox.setChecked(prefs.wiggle == 1);
        sensitivitySeekBar.setProgress(prefs.swipeLength);
        tapSeekBar.setProgress(prefs.tapLength);
        angleSeekBar.setProgress(prefs.swipeGap);
        // The size bar shows cubeSize minus 900: a cube size of 1000 is progress 100. onStop adds
        // the 900 back.
        sizeSeekBar.setProgress(prefs.cubeSize - 900);
        updateLabels();
    }

    /**
     * Formats each label from prefs, not from the bars, so labels show whatever prefs holds at the
     * time of the call.
     */
    private void updateLabels(){
        sensitivityLabel.setText(getResources().getString(R.string.sensitivity_swipeLength, prefs.swipeLength));
        tapLabel.setText(getResources().getString(R.string.sensitivity_tapLength, prefs.tapLength));
        angleLabel.setText(getResources().getString(R.string.sensitivity_swipeGap, prefs.swipeGap));
        sizeLabel.setText(getResources().getString(R.string.sensitivity_size, prefs.cubeSize));
    }

    public void showSensitivityManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_sensitivity)
                ,getResources().getString(R.string.sensitivity_manual));
    }

    public void showSwipeManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_swipe)
                ,getResources().getString(R.string.swipe_manual));
    }

    public void showWiggleManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_wiggle)
                ,getResources().getString(R.string.wiggle_manual));
    }

    public void showTapManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_tap)
                ,getResources().getString(R.string.tap_manual));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        g().a(true);
        // Views must be found before loadSettings runs, since it writes to all of them.
        prefs = new SaveManager(this);
        wiggleBox = findViewById(R.id.checkBox_wiggle);
        sensitivitySeekBar = findViewById(R.id.seekBar_sensitivity);
        sensitivityLabel  = findViewById(R.id.textView_sensitivity);
        tapSeekBar = findViewById(R.id.seekBar_tap);
        tapLabel  = findViewById(R.id.textView_tap);
        angleSeekBar = findViewById(R.id.seekBar_angleOfNop);
        angleLabel = findViewById(R.id.textView_angleOfNop);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        sizeLabel = findViewById(R.id.textView_size);


        // Listeners are attached only after loadSettings, so setting the initial progress values
        // does not reach them.
        loadSettings();

        SeekBar.OnSeekBarChangeListener angleListener = new SensitivityBarListener(this);
        SeekBar.OnSeekBarChangeListener sizeListener = new SensitivityOffsetListener(this);
        SeekBar.OnSeekBarChangeListener sensitivityListener = new SensitivityMaxListener(this);
        SeekBar.OnSeekBarChangeListener tapListener = new SensitivityMinListener(this);

        angleSeekBar.setOnSeekBarChangeListener(angleListener);
        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
        sensitivitySeekBar.setOnSeekBarChangeListener(sensitivityListener);
        tapSeekBar.setOnSeekBarChangeListener(tapListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sensitivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result =  true;
        switch (item.getItemId()){
            case R.id.action_sensitivityManual : showSensitivityManual(); break;
            case R.id.action_sensitivitySwipe : showSwipeManual(); break;
            case R.id.action_sensitivityWiggle : showWiggleManual(); break;
            case R.id.action_sensitivityTap : showTapManual(); break;
            default : result = super.onOptionsItemSelected(item); break;
        }
        return result;
    }

    /**
     * Reads back every widget, including the size offset, so any pending change such as a reset is
     * saved when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        prefs.wiggle = wiggleBox.isChecked()?1:0;
        prefs.swipeLength = sensitivitySeekBar.getProgress();
        prefs.tapLength = tapSeekBar.getProgress();
        prefs.swipeGap = angleSeekBar.getProgress();
        prefs.cubeSize = sizeSeekBar.getProgress() + 900;
        prefs.saveSettings();
    }

    /**
     * Writes default values into prefs and refreshes the widgets without saving; the values are
     * stored by the next onStop. The default size 1000 shows as progress 100.
     */
    public void sensitivityReset(View view){
        prefs.wiggle = 1;
        prefs.swipeLength = 90;
        prefs.tapLength = 50;
        prefs.swipeGap = 2;
        prefs.cubeSize = 1000;
        loadSettings();
    }


    /**
     * Keeps prefs.wiggle in step with the checkbox right away; onStop writes the same value again
     * from the checkbox.
     */
    public void wiggleToggle(View view){
        boolean checked = ((CheckBox) view).isChecked();
        prefs.wiggle = checked?1:0;
    }
}
