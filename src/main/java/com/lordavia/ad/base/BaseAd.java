package com.lordavia.ad.base;

/**
 * Parent of the ad kinds that a provider hands out as interstitials.
 */
public interface BaseAd {
}
