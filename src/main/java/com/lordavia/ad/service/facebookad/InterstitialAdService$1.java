package com.lordavia.ad.service.facebookad;

/**
 * Holds the InterstitialAdService so that nested tasks can reach it.
 */
class InterstitialAdService$1 {
    final InterstitialAdService service;

    InterstitialAdService$1(InterstitialAdService service) {
        this.service = service;
    }
}
