/*
 * Clears MainActivity's adShowing flag when a dialog closes; showRateTip sets the flag after
 * showing the dialog it attaches this to.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.DialogInterface;

class AdDismissListener implements DialogInterface.OnDismissListener{
    final MainActivity activity;
    AdDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.adShowing = false;
    }
}
