package com.lordavia.ad.service.facebookad;

/**
 * Runnable that calls loadAd on the InterstitialAdService reached through parent.
 */
class InterstitialAdService$1$1
        implements Runnable
{
    final InterstitialAdService$1 parent;

    InterstitialAdService$1$1(InterstitialAdService$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.service.loadAd();
    }
}
