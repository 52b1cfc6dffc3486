/*
 * Click handler for the rate-to-unlock dialog's positive button: it calls MarketHelper.rateApp
 * with the activity and logs the click as an analytics event.
 */
package com.lordavia.electrodrumpad.activitys;

import android.view.View;

import com.lordavia.market.MarketHelper;
import com.lordavia.electrodrumpad.utils.Analytics;

class RateUnlockListener implements View.OnClickListener {
    final MainActivity activity;
    RateUnlockListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MarketHelper.rateApp(activity);
        Analytics.getInstance().trackEvent("点击", "去评论-解锁", "");
    }
}
