/*
 * Serves native ad views per placement config and keeps completed views on the config between
 * requests. addInitAd registers a config and preloads it when AdService.IsPreload is set;
 * getAdView checks the type and whether ads are allowed, then returns a ready view, pushes it into
 * the caller's config, or attaches the listener and starts a load. startLoad marks the config as
 * loading and posts a main-thread task that inflates the config's layout, adds a text label and
 * passes the view to showCachedView. The nested classes pair a service with a config or callback
 * so a load can run as a Runnable.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdCallback;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.config.NativeAdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one config per equal NativeAdConfig. Lookups use equals, so an equal but distinct config
 * resolves to the stored one.
 * The load that startLoad starts is a STAND-IN for the ad network, which can't be reached here:
 * it fills every request with a plain placeholder in the placement's layout.
 */
public class NativeAdService implements NativeAd {

    /**
     * Shared by all configs: each finished load overwrites it, and the value goes to
     * showCachedView as that view's load time.
     */
    private long lastLoadTime = 0;
    private Context context;
    /**
     * Bound to the main looper, so load completions run on the UI thread whichever thread called
     * startLoad.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Membership and lookup use NativeAdConfig.equals through contains and indexOf.
     */
    private List<NativeAdConfig> adList = new ArrayList<>();

    /**
     * The context is used to inflate layouts in startLoad; the factory passes the Application
     * here.
     */
    public NativeAdService(Boolean isTestDeveloper, Context context) {
        this.context = context;
    }

        /**
         * A config already in the list is ignored, so registering one placement twice neither adds
         * a second entry nor starts a second load.
         */
        public void addInitAd(final NativeAdConfig ad) {
            if (adList.contains(ad)) {
                return;
            }
            adList.add(ad);
            if (AdService.IsPreload) {
                startLoad(ad);
            }

        }

        @Override
        public View getAdView(final NativeAdConfig ad, final NativeAd.NativeAdListener listener) {
            // Only the two types this service builds views for pass; any other throws before any
            // state changes.
            if (ad.getType() != NativeAdConfig.Type.TYPE_FACEBOOK_ALL
                    && ad.getType() != NativeAdConfig.Type.TYPE_FACEBOOK_SMALL) {
                throw new RuntimeException("Admob NativeAdService not support adType:" + ad.getType());
            }
            if (!AdService.adsAllowed()) {
                // No fill: onAdLoaded is the listeners' load-failed call.
                if (listener != null) listener.onAdLoaded();
                return null;
            }

            if (adList.contains(ad)) {
                //找到之前预加载的广告
                final NativeAdConfig cachedAd = adList.get(adList.indexOf(ad));
                final long loadedTime = cachedAd.getLoadedTime();
                View view = cachedAd.getCachedView();
                // With preload on, a refill starts now so the next request finds a fresh view;
                // startLoad returns at once if this config is already loading.
                if (AdService.IsPreload) {
                    startLoad(cachedAd);
                }
                // Without a listener the view is pushed into the caller's config and null is
                // returned; with one, the view is returned for the caller to attach.
                if (view != null) {
                    //有之前的视图可用
                    if (listener == null) {
                        ad.showCachedView(view, loadedTime);
                        return null;
                    } else {
                        return view;
                    }

                } else {
                    // The listener goes on the stored config because that is the object startLoad
                    // completes.
                    cachedAd.setListener(listener);
                    // With preload off nothing was started above, so the load starts here; with
                    // preload on, the call above already did it.
                    if (!AdService.IsPreload) {
                        startLoad(cachedAd);
                    }
                }


            } else {
                // A config seen for the first time is registered and loaded at once, whether or
                // not preload is on.
                ad.setListener(listener);
                adList.add(ad);
                startLoad(ad);
            }
            // null means no view is ready now; it arrives later through the config.
            return null;
        }

        public void removeLordaviaNativeADListener(NativeAdConfig ad) {
            ad.setListener(null);
        }

        /**
         * The loading flag drops repeat requests: a second call before the posted task has run
         * does nothing.
         */
        final void startLoad(final NativeAdConfig ad) {
            if (ad.isLoading()) {
                return;
            }

            ad.setLoading(true);
            // The stand-in network answers on the main thread, as a network's callbacks do.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Inflated without a parent, so the view can be added to any container later.
                    View view = LayoutInflater.from(context).inflate(ad.getLayoutRes(), null);
                    TextView label = new TextView(context);
                    label.setText(R.string.ad_placeholder);
                    ((LinearLayout) view.findViewById(R.id.root)).addView(label);
                    // Set before showCachedView so the delivered view carries this load's time.
                    lastLoadTime = System.currentTimeMillis();
                    // Cleared before delivery, so a listener that asks for another ad inside its
                    // callback can start a new load.
                    ad.setLoading(false);
                    // The listener waiting on the config takes the view, or the cache keeps it.
                    ad.showCachedView(view, lastLoadTime);
                }
            });
        }

        private View findCachedView(NativeAdConfig ad) {

            return null;
        }

    /**
     * Pairs a service with the config that LoadTask and ReloadTask load.
     */
    static class LoadTarget {
        final NativeAdService service;
        final NativeAdConfig ad;

        LoadTarget(NativeAdService service, NativeAdConfig ad) {
            this.service = service;
            this.ad = ad;
        }
    }

    static class LoadTask
            implements Runnable
    {
        final LoadTarget parent;

        LoadTask(LoadTarget parent) {
            this.parent = parent;
        }

        @Override
        public void run()
        {
            // Goes through startLoad, so a config that is already loading is skipped.
            parent.service.startLoad(parent.ad);
        }
    }

    static class ReloadTask
            implements Runnable
    {
        final LoadTarget parent;

        ReloadTask(LoadTarget parent) {
            this.parent = parent;
        }

        @Override
        public void run()
        {
            // Same call as LoadTask, with the same skip when the config is already loading.
            parent.service.startLoad(parent.ad);
        }
    }

    /**
     * Pairs a service with an AdCallback.
     */
    static class CallbackTarget {
        final NativeAdService service;
        final AdCallback callback;

        CallbackTarget(NativeAdService service, AdCallback callback) {
            this.service = service;
            this.callback = callback;
        }
    }
}
