/*
 * The four add methods differ only in text colour, and all go through addButton. addButton wraps
 * the caller's listener so the sheet closes after it runs. The constructor fixes the window at the
 * bottom, full width. setTitle reveals the title view above the buttons.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;

/**
 * A sheet of buttons at the bottom of the screen, in the order they are added. A button calls its
 * listener (if any), then closes the sheet.
 */
public class BottomMenuDialog extends Dialog {
    private final LinearLayout menuLayout;
    private final TextView titleView;

    public BottomMenuDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // Android requires window features to be requested before setContentView adds content;
        // calling it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_menu);
        // These lookups need the layout set above, or they find nothing.
        menuLayout = (LinearLayout) findViewById(R.id.bottom_menu);
        titleView = (TextView) findViewById(R.id.bottom_menu_title);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width, as tall as its title and buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleId) {
        // Only this int overload writes to the sheet's own title view.
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        // Positive and negative set only the colour. Any number of each may be added, and they
        // appear in call order like the rest.
        addButton(textId, listener, Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        addButton(textId, listener, Color.GRAY);
    }

    public void addItem(int textId, View.OnClickListener listener) {
        addButton(textId, listener, Color.BLACK);
    }

    public void addDangerItem(int textId, View.OnClickListener listener) {
        addButton(textId, listener, Color.RED);
    }

    private void addButton(int textId, final View.OnClickListener listener, int textColor) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setTextColor(textColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing. A null
                // listener just closes the sheet.
                if (listener != null) listener.onClick(v);
                dismiss();
            }
        });
        // Each new button goes below the earlier ones, stretched to full width.
        menuLayout.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
