/*
 * Clears the given activity's adShowing flag when the rate prompt closes, so scheduleRatePrompt
 * and the remove-ad tip can run again.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.DialogInterface;

class DismissFlagListener implements android.content.DialogInterface.OnDismissListener {
    final BaseActivity baseActivity;

    DismissFlagListener(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        baseActivity.adShowing=false;
    }
}
