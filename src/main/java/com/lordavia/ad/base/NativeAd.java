/*
 * Native ad contract: getAdView builds a view from a placement config and reports to a listener.
 */
package com.lordavia.ad.base;

import android.view.View;

import com.lordavia.ad.base.config.NativeAdConfig;

public interface NativeAd {

    View getAdView(NativeAdConfig ad, NativeAdListener listener);

    interface NativeAdListener {
        boolean canDisplay(View view);
        void onAdLoaded();
    }
}
