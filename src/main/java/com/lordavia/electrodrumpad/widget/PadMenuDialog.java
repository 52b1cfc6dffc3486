/*
 * Opens from a pad view, looks up that pad's sound through the view's id and shows its volume on a
 * seek bar. The new volume goes to SoundManager only when the finger lifts, so a drag makes one
 * setVolume call rather than one for each step.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.activitys.MainActivity;
import com.lordavia.electrodrumpad.sound.SoundInfo;
import com.lordavia.electrodrumpad.sound.SoundManager;

/**
 * The long-press menu of one pad: its volume, applied when the drag ends, as in the mixer.
 */
public class PadMenuDialog extends Dialog {

    public PadMenuDialog(MainActivity activity, View pad) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pad_menu);
        // The pad view's id is the key that SoundManager uses for the sound.
        final SoundInfo sound = SoundManager.getInstance().getSound(pad.getId());
        SeekBar volumeBar = (SeekBar) findViewById(R.id.pad_volume);
        volumeBar.setProgress(sound.getVolume());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the released position counts; the positions passed through during the drag are
            // ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundManager.getInstance().setVolume(sound, seekBar.getProgress());
            }
        });
    }
}
