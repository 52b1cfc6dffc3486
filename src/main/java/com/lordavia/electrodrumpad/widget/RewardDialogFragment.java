/*
 * Builds an AlertDialog from arguments packed by show(). Because the icon, title, message and
 * package travel in the fragment's arguments Bundle, a fragment recreated by the framework builds
 * the same dialog again. A null package gives a plain OK button. Otherwise the button opens the
 * app's store page through MarketHelper.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.market.MarketHelper;

/**
 * A plain dialog for a prize won on the wheel: icon, title and text, with OK, or with a button to
 * the store page when a package is given.
 */
public class RewardDialogFragment extends DialogFragment {

    /**
     * Package-private entry point for the helpers in this package, which pass icon 0 and decide
     * whether to pass a package name.
     */
    static void show(FragmentManager fm, int iconRes, CharSequence title, CharSequence message, String packageName) {
        Bundle args = new Bundle();
        args.putInt("icon", iconRes);
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putString("package", packageName);
        RewardDialogFragment dialog = new RewardDialogFragment();
        dialog.setArguments(args);
        dialog.show(fm, "reward");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String packageName = args.getString("package");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt("icon"))
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"));
        // An OK button with a null click listener only closes the dialog.
        if (packageName == null) {
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.reward_get_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getActivity() is read when the button is clicked, not when the dialog is
                    // built.
                    MarketHelper.openAppPage(getActivity(), packageName);
                }
            });
        }
        return builder.create();
    }
}
