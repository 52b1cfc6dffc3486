/*
 * Declares an ad contract driven by a host Activity: loading, showing with a listener, and
 * forwarding the Activity's pause, resume and destroy.
 */
package com.lordavia.ad.base;

import android.app.Activity;

public interface ActivityAd extends BaseAd {

    void loadAd(Activity activity);

    void showAd(Activity activity, AdListener listener);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

}
