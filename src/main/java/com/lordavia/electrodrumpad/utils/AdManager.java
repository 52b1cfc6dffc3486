package com.lordavia.electrodrumpad.utils;

import android.view.View;

import com.lordavia.ad.base.AdServiceProvider;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.config.NativeAdConfig;
import com.lordavia.ad.base.model.AdSlot;
import com.lordavia.ad.factory.AdServiceFactory;

/**
 * The app's native ad slots. AdServiceFactory.initNativeAds publishes the five placements into
 * the static configs; each slot is served from one of them by the factory's native service.
 */
public class AdManager {

    public static NativeAdConfig listSmallAd;
    public static NativeAdConfig listBigAd;
    public static NativeAdConfig listSmallAd2;
    public static NativeAdConfig menuAd;
    public static NativeAdConfig splashAd;

    /** The pad screen's slot; it shares listSmallAd2 with the video list. */
    public static final AdSlot NATIVE_AD = new AdSlot();
    /** The splash. */
    public static final AdSlot NATIVE_AD_SPACE = new AdSlot();
    public static final AdSlot AD_PLACEMENT_EXIT = new AdSlot();
    public static final AdSlot AD_PLACEMENT_SETTINGS = new AdSlot();
    /** The audio list. */
    public static final AdSlot adSlot = new AdSlot();
    /** The video list. */
    public static final AdSlot videoSlot = new AdSlot();

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * A view ready now is returned; otherwise null, and a view loaded later goes to the
     * listener's canDisplay.
     */
    public View getAdView(AdSlot slot, NativeAd.NativeAdListener listener) {
        NativeAdConfig config = slot == NATIVE_AD_SPACE ? splashAd
                : slot == AD_PLACEMENT_EXIT ? listBigAd
                : slot == AD_PLACEMENT_SETTINGS ? menuAd
                : slot == adSlot ? listSmallAd
                : listSmallAd2;
        return AdServiceFactory.getInstance().getNativeAd(AdServiceProvider.AdType.Facebook).getAdView(config, listener);
    }
}
