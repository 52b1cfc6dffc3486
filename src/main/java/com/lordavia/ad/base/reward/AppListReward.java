package com.lordavia.ad.base.reward;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot holding several of the maker's apps; winning it gives one of them.
 */
public class AppListReward extends Reward {
    private List<AppReward> appRewards = new ArrayList<>();

    public AppListReward(int iconRes, int titleRes, int weight) {
        super(iconRes, titleRes, weight);
    }

    public void addAppReward(AppReward appReward) {
        appRewards.add(appReward);
    }

    public List<AppReward> getAppRewards() {
        return appRewards;
    }
}
