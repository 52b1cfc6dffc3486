/*
 * Lets a caller ask an ad service whether it preloads ads.
 */
package com.lordavia.ad.base;

public interface BaseAdService {

    boolean isPreload();
}
