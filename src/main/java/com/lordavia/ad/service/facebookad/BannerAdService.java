package com.lordavia.ad.service.facebookad;

import com.lordavia.ad.base.AdSize;

/**
 * Banner slot of the network. Banners are BannerAdView, which shows nothing.
 */
public class BannerAdService implements AdSize {
}
