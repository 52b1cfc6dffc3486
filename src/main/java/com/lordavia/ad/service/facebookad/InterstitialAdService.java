/*
 * Load and show share one loaded flag: loadAd sets it and tells each registered listener of
 * success, and showLoadedAd clears it before putting up a full-screen dialog, so each show needs a
 * new load. Listeners hear onAdShown once the dialog is up and onAdClosed when it is dismissed.
 * The dialog is built on the activity last given to setActivity. LoadTask runs loadAd on the
 * service its LoadTarget holds, so a load can be posted as a Runnable.
 */
package com.lordavia.ad.service.facebookad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdListener;
import com.lordavia.ad.base.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad network's interstitial: no ad network can be reached here. Every load fills
 * at once, and the ad is a plain full-screen placeholder dialog that the user closes.
 */
public class InterstitialAdService implements InterstitialAd {

    private List<AdListener> listeners = new ArrayList<>();
    private Activity activity;
    private boolean loaded = false;

    /**
     * The screen that the next ad shows over.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        loaded = true;
        for (AdListener listener : listeners) {
            listener.onAdLoaded(true);
        }
    }

    @Override
    public void showAd() {
        if (!loaded) {
            // With nothing loaded, showAd loads first, so showLoadedAd sees the flag set.
            loadAd();
        }
        showLoadedAd();
    }

    /**
     * Each loaded ad shows once.
     */
    @Override
    public void showLoadedAd() {
        // When AdService disallows ads, the flag stays set and the loaded ad waits for a later
        // show.
        if (!loaded || !AdService.adsAllowed()) {
            return;
        }
        // Cleared before the dialog appears, so a repeated call while this ad is up returns at the
        // check above.
        loaded = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.ad_placeholder_interstitial);
        dialog.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every dismissal, by the close button or otherwise, reaches this listener, so onAdClosed
        // comes once per dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                for (AdListener listener : listeners) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
        for (AdListener listener : listeners) {
            listener.onAdShown();
        }
    }

    @Override
    public void registerInterstitialAdListener(AdListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeInterstitialAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    static class LoadTarget {
        final InterstitialAdService service;

        LoadTarget(InterstitialAdService service) {
            this.service = service;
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
            parent.service.loadAd();
        }
    }
}
