/*
 * On a click, opens the app's rating page for the stored activity, then records an analytics
 * event.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.view.View;

import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.market.MarketHelper;

class RatePromptListener implements View.OnClickListener {
    final BaseActivity baseActivity;
    final Activity activity;

    RatePromptListener(BaseActivity baseActivity, Activity activity) {
        this.baseActivity = baseActivity;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the activity passed in, not baseActivity.
        MarketHelper.rateApp(activity);
        Analytics.getInstance().trackEvent("\u70b9\u51fb",
                "\u53bb\u8bc4\u8bba-\u5f39\u7a97",
                "");
    }
}
