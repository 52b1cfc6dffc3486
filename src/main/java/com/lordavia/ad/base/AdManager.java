package com.lordavia.ad.base;

public class AdManager {

    /**
     * What a screen registers to hear about interstitials.
     */
    public interface Listener extends AdListener {
    }
}
