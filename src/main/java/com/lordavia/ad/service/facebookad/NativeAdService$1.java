package com.lordavia.ad.service.facebookad;

import com.lordavia.ad.base.config.NativeAdConfig;

/**
 * Pairs the service with the config that nested tasks pass to startLoad.
 */
class NativeAdService$1 {
    final NativeAdService service;
    final NativeAdConfig ad;

    NativeAdService$1(NativeAdService service, NativeAdConfig ad) {
        this.service = service;
        this.ad = ad;
    }
}
