package com.lordavia.ad.base;

import android.app.Application;

/**
 * Hands out the ad objects of each network type.
 */
public interface AdServiceProvider {

    enum AdType { Default, AdMob, Facebook }

    void init(Application application);

    BaseAdService getAdService(AdType type);

    BaseAd getInterstitialAd(AdType type);

    SplashAd getSplashAd(AdType type);

    AdSize getBannerAd(AdType type);

    NativeAd getNativeAd(AdType type);
}
