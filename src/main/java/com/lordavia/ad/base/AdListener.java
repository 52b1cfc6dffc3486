package com.lordavia.ad.base;

/**
 * Told about an ad's load, show and close.
 */
public interface AdListener {

    void onAdLoaded(boolean success);

    void onAdShown();

    void onAdClosed();
}
