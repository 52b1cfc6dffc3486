package com.lordavia.ad.service.facebookad;

import com.lordavia.ad.base.AdCallback;

/**
 * Holds the service and an AdCallback. Both are final and set once by the constructor.
 */
class NativeAdService$2 {
    final NativeAdService service;
    final AdCallback callback;

    NativeAdService$2(NativeAdService service, AdCallback callback) {
        this.service = service;
        this.callback = callback;
    }
}
