/*
 * Shows a message with confirm and cancel buttons and reports the choice to an optional listener.
 * The listener is set after construction, and either button works without one. Each button calls
 * the listener while the dialog is still showing and only then dismisses it. No cancel listener is
 * installed, so a back press closes the dialog without calling onCancel.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;

/**
 * A message with a confirm and a cancel button. Each button calls the listener, then closes the
 * dialog.
 */
public class MessageDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView messageView;
    /**
     * Set by setListener() and may stay null, which the click handlers check.
     */
    private ConfirmDialogListener listener;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageView = (TextView) findViewById(R.id.message_text);
        findViewById(R.id.message_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the button only closes the dialog.
                if (listener != null) listener.onConfirm();
                dismiss();
            }
        });
        findViewById(R.id.message_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
