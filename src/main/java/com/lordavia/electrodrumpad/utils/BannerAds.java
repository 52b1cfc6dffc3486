package com.lordavia.electrodrumpad.utils;

import android.widget.LinearLayout;

import com.lordavia.ad.base.AdLoader;

/**
 * The splash banner of the channels that use one. No banner network is had here, so every
 * request answers no fill.
 */
public class BannerAds {

    private static BannerAds instance;

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    public void showBanner(LinearLayout container, AdLoader.Listener listener) {
        listener.onAdFailed("no fill");
    }
}
