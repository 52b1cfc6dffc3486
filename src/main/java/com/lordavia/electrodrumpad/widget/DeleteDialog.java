/*
 * Builds the dialog for one take and routes its four buttons. Share and video both close the
 * dialog and start AudioToMVActivity with the take's path, and they differ only in a boolean
 * extra. Delete closes the dialog and then reports the path to the listener. Cancel goes through
 * cancel(), so the cancel listener set at the end calls listener.onCancel(); a back press reaches
 * the same listener. Share and video call neither listener method, so the caller hears nothing
 * when the user leaves for the video screen.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.activitys.AudioToMVActivity;

import java.io.File;

/**
 * What to do with one saved take: share it or save it as a video (both through
 * AudioToMVActivity), delete it, or cancel. Type 1 follows a recording and tells where the take
 * was saved; type 2 comes from the audio list and shows the file name.
 */
public class DeleteDialog extends Dialog {

    public DeleteDialog(final Activity activity, int type, final String path, final DeleteDialogListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);
        TextView titleView = (TextView) findViewById(R.id.delete_title);
        // Type 1 formats the full path into the sound_take_saved string. Any other value shows
        // only the last path segment, so "/x/take.wav" shows as "take.wav".
        if (type == 1) {
            titleView.setText(activity.getString(R.string.sound_take_saved, path));
        } else {
            titleView.setText(new File(path).getName());
        }
        findViewById(R.id.delete_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioToMV(activity, path, false);
            }
        });
        findViewById(R.id.delete_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioToMV(activity, path, true);
            }
        });
        findViewById(R.id.delete_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so a delete reaches the caller only
                // as onDelete, never also as onCancel.
                dismiss();
                listener.onDelete(path);
            }
        });
        findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used instead of dismiss() because only cancel() runs the
                // OnCancelListener below, which is what reports the cancel to the listener.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * saveAsVideo is false for share and true for video. The extra names are plain strings, so
     * they must match the keys the started activity reads.
     */
    private void openAudioToMV(Activity activity, String path, boolean saveAsVideo) {
        dismiss();
        Intent intent = new Intent(activity, AudioToMVActivity.class);
        intent.putExtra("EXTRA_AUDIO_PATH", path);
        intent.putExtra("EXTRA_IS_SAVE_AS_VIDEO", saveAsVideo);
        activity.startActivity(intent);
    }

    public interface DeleteDialogListener {
        void onDelete(String path);

        void onCancel();
    }
}
