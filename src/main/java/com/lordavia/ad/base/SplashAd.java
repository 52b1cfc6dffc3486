package com.lordavia.ad.base;

/**
 * Splash ad kind; no provider here serves one.
 */
public interface SplashAd {
}
