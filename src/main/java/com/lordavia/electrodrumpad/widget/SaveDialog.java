package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;

/**
 * Asks for the name of a recorded take; an empty name is refused with a message.
 */
public class SaveDialog extends Dialog {
    private final Resources resources;
    private final EditText nameView;
    private SaveDialogListener listener;

    public SaveDialog(Activity activity, Resources resources) {
        super(activity);
        this.resources = resources;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save);
        nameView = (EditText) findViewById(R.id.save_name);
        findViewById(R.id.save_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), SaveDialog.this.resources.getString(R.string.sound_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                listener.onSave(name, true);
            }
        });
        findViewById(R.id.save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    public void setSaveListener(SaveDialogListener listener) {
        this.listener = listener;
    }

    public interface SaveDialogListener {
        /**
         * createNew: the take goes to a new file, never over an existing one of the same name
         * (this dialog always asks for that).
         */
        void onSave(String name, boolean createNew);

        void onCancel();
    }
}
