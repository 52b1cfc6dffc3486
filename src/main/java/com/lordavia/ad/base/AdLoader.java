/*
 * Groups a nested listener that is told why an ad load failed.
 */
package com.lordavia.ad.base;

public interface AdLoader {

    interface Listener {
        void onAdFailed(String reason);
    }
}
