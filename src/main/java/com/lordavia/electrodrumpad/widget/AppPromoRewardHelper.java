package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lordavia.ad.base.reward.AppReward;

/**
 * Shows a won app of the maker's: name, description, icon and a button to its store page.
 */
public class AppPromoRewardHelper {

    public static void show(Context context, FragmentManager fm, AppReward reward) {
        RewardDialogFragment.show(fm, reward.getIconRes(), context.getString(reward.getNameRes()),
                context.getString(reward.getDescRes()), reward.getPackageName());
    }
}
