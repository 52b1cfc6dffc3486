package com.lordavia.ad.base.reward;

/**
 * A coupon whose code comes from the coupon service.
 */
public class CouponReward extends Reward {
    public CouponReward(int iconRes, int titleRes, int weight) {
        super(iconRes, titleRes, weight);
    }
}
