package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.lordavia.ad.base.BaseAdService;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

public class AdService implements BaseAdService {

    /**
     * Static, so the preload flag is shared by every AdService and read directly by
     * NativeAdService.
     */
    public static boolean IsPreload;

    @Override
    public boolean isPreload() {
        return IsPreload;
    }

    public void setPreload(boolean preload) {
        IsPreload = preload;
    }

    /**
     * Ads are served only while the app shows ads (remove-ad not bought) and no no-ad period
     * runs: KEY_NO_AD_EXPIRE holds its end in millis, -1 or absent means none.
     */
    static boolean adsAllowed() {
        long noAdExpire = ElectronicMusicPadsApp.getAppContext()
                .getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE).getLong("KEY_NO_AD_EXPIRE", -1);
        return ElectronicMusicPadsApp.shouldShowAds() && (noAdExpire == -1 || System.currentTimeMillis() >= noAdExpire);
    }

}
