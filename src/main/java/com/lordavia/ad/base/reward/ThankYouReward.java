/*
 * A wheel prize that carries nothing beyond its icon, title and weight.
 */
package com.lordavia.ad.base.reward;

/**
 * No prize, only thanks.
 */
public class ThankYouReward extends Reward {
    public ThankYouReward(int iconRes, int titleRes, int weight) {
        super(iconRes, titleRes, weight);
    }
}
