/*
 * Lazily builds one process-wide provider that hands out ad objects by AdType after init has run.
 * init stores the Application, creates the native service, builds five placement configs that go
 * both into static AdManager fields and into that service, then creates the interstitial service.
 * Each getter maps Default and AdMob to the admob-named field and Facebook to the facebook-named
 * field, and logs a warning and returns null for any other type; getSplashAd warns and returns
 * null for every type.
 */
package com.lordavia.ad.factory;

import android.app.Application;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdServiceProvider;
import com.lordavia.ad.base.AdSize;
import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.base.BaseAdService;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.SplashAd;
import com.lordavia.ad.base.config.NativeAdConfig;
import com.lordavia.ad.service.facebookad.AdService;
import com.lordavia.ad.service.facebookad.BannerAdService;
import com.lordavia.ad.service.facebookad.InterstitialAdService;
import com.lordavia.ad.service.facebookad.NativeAdService;
import com.lordavia.electrodrumpad.utils.AdManager;

public class AdServiceFactory implements AdServiceProvider {

    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot each
     * create one.
     */
    private static AdServiceProvider instance;

    private Application application;

    private BaseAdService adMobService;
    private AdSize adMobBanner;
    private NativeAd adMobNative;
    private BaseAd adMobInterstitial;

    private AdService facebookService;
    private BannerAdService facebookBanner;
    private InterstitialAdService facebookInterstitial;
    private NativeAdService facebookNative;

    /**
     * Private, so getInstance is the only way to obtain the provider.
     */
    private AdServiceFactory() {

    }

    //获取工厂的单例对象
    public static synchronized AdServiceProvider getInstance() {
        if (instance == null) {
            instance = new AdServiceFactory();
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        this.application = application;
        // Created before initNativeAds, which registers every placement into this service.
        facebookNative = new NativeAdService(false, this.application);
        initNativeAds();
        // The interstitial that AdDisplayer shows. Banners are plain BannerAdViews and no splash
        // ad is served, so nothing else is created.
        facebookInterstitial = new InterstitialAdService();
    }

    @Override
    public BaseAdService getAdService(AdType type) {
        // Unknown types are warned about and rejected here first, so the two-way choice below only
        // ever sees Default, AdMob or Facebook.
        if (type != AdType.Default && type != AdType.AdMob && type != AdType.Facebook) {
            Logger.warn(type + " unsupported in this AdServiceFactory");
            return null;
        }

        // Default shares the admob-named field, so asking for Default and asking for AdMob return
        // the same object.
        if (type == AdType.Default || type == AdType.AdMob) {
            return adMobService;
        } else {
            return facebookService;
        }
    }


    @Override
    public BaseAd getInterstitialAd(AdType type) {
        if (type != AdType.Default && type != AdType.AdMob && type != AdType.Facebook) {
            Logger.warn(type + " unsupported in this AdServiceFactory");
            return null;
        }
        if (type == AdType.Default || type == AdType.AdMob) {
            return adMobInterstitial;
        } else {
            return facebookInterstitial;
        }
    }

    @Override
    public SplashAd getSplashAd(AdType type) {
        // Ignores the type entirely: Default, AdMob and Facebook are all warned about and get
        // null.
        Logger.warn(type + " unsupported in this AdServiceFactory");
        return null;
    }

    @Override
    public AdSize getBannerAd(AdType type) {
        if (type != AdType.Default && type != AdType.AdMob && type != AdType.Facebook) {
            Logger.warn(type + " unsupported in this AdServiceFactory");
            return null;
        }

        if (type == AdType.Default || type == AdType.AdMob) {
            return adMobBanner;
        } else {
            return facebookBanner;
        }
    }

    @Override
    public NativeAd getNativeAd(AdType type) {
        if (type != AdType.Default && type != AdType.AdMob && type != AdType.Facebook) {
            Logger.warn(type + " unsupported in this AdServiceFactory");
            return null;
        }

        if (type == AdType.Default || type == AdType.AdMob) {
            return adMobNative;
        } else {
            return facebookNative;
        }
    }

    /**
     * Uses only TYPE_FACEBOOK_SMALL and TYPE_FACEBOOK_ALL, the two types NativeAdService.getAdView
     * accepts; any other type would make it throw.
     */
    private void initNativeAds() {


        // Each config is kept in a static AdManager field so other code can pass the same object
        // to getAdView, and is added to the service, where addInitAd starts a load at once if
        // preloading is on.
        AdManager.listSmallAd = new NativeAdConfig("YOUR_FACEBOOK_PLACEMENT_ID_1", NativeAdConfig.Type.TYPE_FACEBOOK_SMALL);
        AdManager.listSmallAd.setLayoutRes(R.layout.list_ad_small_view);
        facebookNative.addInitAd(AdManager.listSmallAd);

        AdManager.listBigAd = new NativeAdConfig("YOUR_FACEBOOK_PLACEMENT_ID_2", NativeAdConfig.Type.TYPE_FACEBOOK_ALL);
        AdManager.listBigAd.setLayoutRes(R.layout.list_facebook_ad_big_view);
        facebookNative.addInitAd(AdManager.listBigAd);

        // listSmallAd2 shares the small list layout with listSmallAd but has its own placement id
        // and its own config object.
        AdManager.listSmallAd2 = new NativeAdConfig("YOUR_FACEBOOK_PLACEMENT_ID_3", NativeAdConfig.Type.TYPE_FACEBOOK_SMALL);
        AdManager.listSmallAd2.setLayoutRes(R.layout.list_ad_small_view);
        facebookNative.addInitAd(AdManager.listSmallAd2);

        AdManager.menuAd = new NativeAdConfig("YOUR_FACEBOOK_PLACEMENT_ID_4", NativeAdConfig.Type.TYPE_FACEBOOK_SMALL);
        AdManager.menuAd.setLayoutRes(R.layout.menu_ad_view);
        facebookNative.addInitAd(AdManager.menuAd);

        // The splash placement is served as a native config with a full layout, not through
        // getSplashAd.
        AdManager.splashAd = new NativeAdConfig("YOUR_FACEBOOK_PLACEMENT_ID_5", NativeAdConfig.Type.TYPE_FACEBOOK_ALL);
        AdManager.splashAd.setLayoutRes(R.layout.native_splash_facebook_ad);
        facebookNative.addInitAd(AdManager.splashAd);
    }
}
