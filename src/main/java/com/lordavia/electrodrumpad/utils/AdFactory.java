package com.lordavia.electrodrumpad.utils;

import android.app.Activity;

import com.lordavia.ad.base.AdSize;
import com.lordavia.ad.base.BannerAdView;

/**
 * Makes the banner views of the pad and video-maker screens.
 */
public class AdFactory {

    private static AdFactory instance;

    public static synchronized AdFactory getInstance() {
        if (instance == null) {
            instance = new AdFactory();
        }
        return instance;
    }

    /**
     * BannerAdView shows nothing, so the unit id goes nowhere.
     */
    public BannerAdView createBannerAdView(Activity activity, AdSize.AdSizeType type, String unitId) {
        BannerAdView view = new BannerAdView(activity);
        view.setAdSize(type);
        return view;
    }
}
