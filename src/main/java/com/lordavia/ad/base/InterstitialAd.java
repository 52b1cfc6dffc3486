/*
 * Interstitial ad contract: show now or show a preloaded ad, and register or remove listeners.
 */
package com.lordavia.ad.base;

public interface InterstitialAd extends BaseAd {

    void showAd();

    void showLoadedAd();

    void registerInterstitialAdListener(AdListener listener);

    void removeInterstitialAdListener(AdListener listener);
}
