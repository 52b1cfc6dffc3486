package com.lordavia.electrodrumpad.utils;

import com.lordavia.ad.base.Logger;

/**
 * Records screens shown and user events. No analytics service is available, so they go to the
 * log.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackScreen(String screen) {
        Logger.info("screen: " + screen);
    }

    public void trackEvent(String category, String action, String label) {
        Logger.info("event: " + category + " / " + action + " / " + label);
    }
}
