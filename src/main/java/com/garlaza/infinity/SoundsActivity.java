/*
 * Settings screen for sound options kept in SaveManager: three on/off checkboxes and three level
 * seek bars. onCreate loads prefs into the widgets and attaches a listener to each bar. onStop
 * copies the checkbox states into prefs and saves, while the three levels are saved as whatever
 * prefs holds at that moment.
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

public class SoundsActivity extends android.support.v7.a.q {
    private CheckBox silenceBox;
    private CheckBox plopsBox;
    private CheckBox scratchBox;
    private TextView plopLabel;
    private TextView tingLabel;
    private TextView vibrateLabel;
    private SeekBar plopSeekBar;
    private SeekBar tingSeekBar;
    private SeekBar vibrateSeekBar;
    SaveManager prefs;

    private void loadSettings(){
        silenceBox.setChecked(prefs.silence == 1);
        plopsBox.setChecked(prefs.plops == 1);
        scratchBox.setChecked(prefs.scratch == 1);
        // Each bar shows its level minus 2, so level 2 is progress 0 and level 11 is progress 9.
        plopSeekBar.setProgress(prefs.plopLevel - 2);
        tingSeekBar.setProgress(prefs.tingLevel - 2);
        vibrateSeekBar.setProgress(prefs.vibrateLevel - 2);
        updateLabels();
    }

    /**
     * Reads the levels from prefs, not from the bars, so labels change only after prefs has been
     * updated.
     */
    final void updateLabels(){
        plopLabel.setText(getResources().getString(R.string.sound_plop, prefs.plopLevel));
        tingLabel.setText(getResources().getString(R.string.sound_ting, prefs.tingLevel));
        vibrateLabel.setText(getResources().getString(R.string.sound_vibrate, prefs.vibrateLevel));
    }

    public void showSoundsManual(){
        Dialogs.show(this
                ,getResources().getString(R.string.action_sounds)
                ,getResources().getString(R.string.sounds_manual));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        g().a(true);
        prefs = new SaveManager(this);

        plopSeekBar = findViewById(R.id.seekBar_plop);
        plopLabel = findViewById(R.id.textView_plop);
        tingSeekBar = findViewById(R.id.seekBar_ting);
        tingLabel = findViewById(R.id.textView_ting);
        vibrateSeekBar = findViewById(R.id.seekBar_vibrate);
        vibrateLabel = findViewById(R.id.textView_vibrate);
        silenceBox = findViewById(R.id.checkBox_silence);
        plopsBox = findViewById(R.id.checkBox_plops);
        scratchBox = findViewById(R.id.checkBox_scratch);

        // Views are found first because loadSettings writes to them. Listeners are attached after
        // it, so the initial progress values do not reach them.
        loadSettings();

        SeekBar.OnSeekBarChangeListener plopListener = new EffectsVolumeListener(this);
        SeekBar.OnSeekBarChangeListener tingListener = new MusicVolumeListener(this);
        SeekBar.OnSeekBarChangeListener vibrateListener = new VoiceVolumeListener(this);

        plopSeekBar.setOnSeekBarChangeListener(plopListener);
        tingSeekBar.setOnSeekBarChangeListener(tingListener);
        vibrateSeekBar.setOnSeekBarChangeListener(vibrateListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sounds, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result =  true;
        if (item.getItemId() == R.id.action_soundsManual) {
            showSoundsManual();
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The checkbox states replace any value set by the toggle methods, so checked is always
        // saved as 1.
        prefs.silence = silenceBox.isChecked()?1:0;
        prefs.plops = plopsBox.isChecked()?1:0;
        prefs.scratch = scratchBox.isChecked()?1:0;
        // The three levels are not read back from the bars here; they are saved as whatever prefs
        // already holds.
        prefs.saveSettings();
    }

    public void plopsToggle(View view){
        boolean checked = ((CheckBox) view).isChecked();
        // Writes 0 when the box is checked. The value stays only until onStop, which writes plops
        // from the checkbox again.
        prefs.plops = checked?0:1;
    }

    public void scratchToggle(View view){
        boolean checked = ((CheckBox) view).isChecked();
        prefs.scratch = checked?0:1;
    }

    public void silenceToggle(View view){
        boolean checked = ((CheckBox) view).isChecked();
        prefs.silence = checked?0:1;
    }

    /**
     * Writes default values into prefs and redisplays them without saving. onStop then saves the
     * checkbox states together with these levels. Level 11 shows as progress 9 and level 17 as
     * progress 15.
     */
    public void soundsReset(View view){
        prefs.scratch = 1;
        prefs.plopLevel = 2;
        prefs.tingLevel = 11;
        prefs.vibrateLevel = 17;
        prefs.plops = 1;
        prefs.silence = 0;
        loadSettings();
    }
}
