/*
 * Shows the thank-you reward's title and a fixed thank-you text in a RewardDialogFragment.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.reward.ThankYouReward;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

/**
 * Shows the thank-you slot's dialog.
 */
public class ThankYouRewardHelper {

    public static void show(FragmentManager fm, ThankYouReward reward) {
        // Strings come from the application context, not from an activity, so this call needs no
        // activity context.
        Context context = ElectronicMusicPadsApp.getAppContext();
        RewardDialogFragment.show(fm, 0, reward.getTitle(context), context.getString(R.string.reward_thank_you), null);
    }
}
