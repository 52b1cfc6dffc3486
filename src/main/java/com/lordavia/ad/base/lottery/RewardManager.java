package com.lordavia.ad.base.lottery;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.base.reward.AppListReward;
import com.lordavia.ad.base.reward.AppReward;
import com.lordavia.ad.base.reward.Reward;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the wheel's prizes and where the coupon is fetched and kept, and draws the slots.
 */
public class RewardManager {
    private static RewardManager instance;
    private Random random = new Random();
    private Context context;
    private String prefsName;
    private String couponKey;
    private String couponUrl;
    private List<Reward> rewards = new ArrayList<>();

    public static synchronized RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    /**
     * couponUrl is followed by the user id when the coupon is fetched; the code is kept under
     * couponKey in the prefs named prefsName.
     */
    public void setup(Context context, String prefsName, String couponKey, String couponUrl, List<Reward> rewards) {
        this.context = context;
        this.prefsName = prefsName;
        this.couponKey = couponKey;
        this.couponUrl = couponUrl;
        this.rewards = rewards;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    /**
     * A slot index drawn with chance weight / (sum of all weights).
     */
    public int getRandomIndex() {
        int total = 0;
        for (Reward reward : rewards) {
            total += reward.getWeight();
        }
        int n = random.nextInt(total);
        int index = 0;
        while (n >= rewards.get(index).getWeight()) {
            n -= rewards.get(index).getWeight();
            index++;
        }
        return index;
    }

    /**
     * Whole extra turns of a spin, 3 to 5.
     */
    public int getRandomTurns() {
        return 3 + random.nextInt(3);
    }

    /**
     * The prize of a slot; a slot holding an app list gives one of its apps.
     */
    public Reward getReward(int index) {
        Reward reward = rewards.get(index);
        if (reward instanceof AppListReward) {
            List<AppReward> apps = ((AppListReward) reward).getAppRewards();
            return apps.get(random.nextInt(apps.size()));
        }
        return reward;
    }

    public SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getCouponKey() {
        return couponKey;
    }

    public String getCouponUrl() {
        return couponUrl;
    }
}
