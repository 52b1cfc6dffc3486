package com.lordavia.electrodrumpad.utils;

import android.app.Activity;

import com.lordavia.ad.base.AdManager;
import com.lordavia.ad.base.AdServiceProvider;
import com.lordavia.ad.factory.AdServiceFactory;
import com.lordavia.ad.service.facebookad.InterstitialAdService;

/**
 * Loads and shows the factory's interstitial for the screens and tells their listeners when it
 * shows and closes.
 */
public class AdDisplayer {

    private static AdDisplayer instance;

    public static synchronized AdDisplayer getInstance() {
        if (instance == null) {
            instance = new AdDisplayer();
        }
        return instance;
    }

    private InterstitialAdService interstitial() {
        return (InterstitialAdService) AdServiceFactory.getInstance().getInterstitialAd(AdServiceProvider.AdType.Facebook);
    }

    /**
     * The interstitial needs no set-up per screen: the screen is given when an ad shows.
     */
    public void onActivityCreated(Activity activity) {
    }

    public void addAdListener(Activity activity, AdManager.Listener listener) {
        interstitial().registerInterstitialAdListener(listener);
    }

    public void removeAdListener(Activity activity, AdManager.Listener listener) {
        interstitial().removeInterstitialAdListener(listener);
    }

    public void loadInterstitial(Activity activity) {
        interstitial().loadAd();
    }

    public void showInterstitial(Activity activity) {
        InterstitialAdService ad = interstitial();
        ad.setActivity(activity);
        ad.showAd();
    }
}
