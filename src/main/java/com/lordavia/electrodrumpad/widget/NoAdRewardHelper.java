/*
 * Reads the stored no-ad expiry and shows it as a localised date and time in a reward dialog.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.reward.NoAdReward;
import com.lordavia.electrodrumpad.PrefKeys;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a won no-ad period with the expiry that LuckyRollerFragment stored just before.
 */
public class NoAdRewardHelper {

    public static void show(Context context, FragmentManager fm, NoAdReward reward) {
        // The expiry is in epoch milliseconds; with no stored value the default 0 is formatted.
        long expire = context.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE).getLong("KEY_NO_AD_EXPIRE", 0);
        String until = DateFormat.getDateTimeInstance().format(new Date(expire));
        // The null package makes RewardDialogFragment offer only an OK button.
        RewardDialogFragment.show(fm, 0, reward.getTitle(context), context.getString(R.string.reward_no_ad_until, until), null);
    }
}
