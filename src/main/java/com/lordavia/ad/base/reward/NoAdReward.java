/*
 * Adds an ad-free length in milliseconds to a wheel prize; it reads 0 until setDurationMillis is
 * called.
 */
package com.lordavia.ad.base.reward;

/**
 * A period without ads.
 */
public class NoAdReward extends Reward {
    private long durationMillis;

    public NoAdReward(int iconRes, int titleRes, int weight) {
        super(iconRes, titleRes, weight);
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }
}
