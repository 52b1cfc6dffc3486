/*
 * A LinearLayout subclass whose ad methods accept calls and do nothing, so callers can size, load,
 * pause, resume and destroy it while it only lays out its children like a plain layout.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BannerAdView extends LinearLayout {

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSize(AdSize.AdSizeType type) {}

    public void loadAd() {}

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
