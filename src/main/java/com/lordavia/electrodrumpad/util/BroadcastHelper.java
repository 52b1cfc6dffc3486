/*
 * Every register variant goes through registerFor, which widens the receiver's stored filter and
 * registers it again. The send methods each wrap one action in an Intent for the same manager.
 * unregister drops both the registration and the stored filter. The static filters map is shared
 * by all callers, and the synchronized methods keep its updates and the re-registration together.
 */
package com.lordavia.electrodrumpad.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's broadcasts, all inside the app through one LocalBroadcastManager. Each receiver has
 * one filter that every register call adds its actions to, so a receiver registered twice still
 * gets each broadcast once.
 */
public class BroadcastHelper {
    public static final String ACTION_HIDE_LOCK = "com.drumpad.launcherpad.djpad.HIDE_LOCK";
    public static final String ACTION_REMOVE_AD = "com.drumpad.launcherpad.djpad.REMOVE_AD";
    public static final String ACTION_REMOVE_LOGO = "com.drumpad.launcherpad.djpad.REMOVE_LOGO";
    public static final String ACTION_AUDIO_CHANGED = "com.drumpad.launcherpad.djpad.AUDIO_CHANGED";

    /**
     * Holds each receiver's accumulated filter until unregister removes it.
     */
    private static final Map<BroadcastReceiver, IntentFilter> filters = new HashMap<>();

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(ElectronicMusicPadsApp.getAppContext());
    }

    public static void register(BroadcastReceiver receiver) {
        // Covers all four actions, so this receiver hears every broadcast the app sends.
        registerFor(receiver, ACTION_HIDE_LOCK, ACTION_REMOVE_AD, ACTION_REMOVE_LOGO, ACTION_AUDIO_CHANGED);
    }

    public static void registerLocal(BroadcastReceiver receiver) {
        // Identical to register.
        register(receiver);
    }

    public static void registerRemoveAdReceiver(BroadcastReceiver receiver) {
        registerFor(receiver, ACTION_REMOVE_AD);
    }

    public static void registerRemoveLogoReceiver(BroadcastReceiver receiver) {
        registerFor(receiver, ACTION_REMOVE_LOGO);
    }

    /** Files were added or deleted: notifyChanged() reaches this receiver. */
    public static void registerChangedReceiver(BroadcastReceiver receiver) {
        registerFor(receiver, ACTION_AUDIO_CHANGED);
    }

    private static synchronized void registerFor(BroadcastReceiver receiver, String... actions) {
        // Drops any earlier registration so the receiver ends up registered once, with the widened
        // filter. For example, registerRemoveAdReceiver then registerRemoveLogoReceiver leaves one
        // registration whose filter holds REMOVE_AD and REMOVE_LOGO.
        manager().unregisterReceiver(receiver);
        IntentFilter filter = filters.get(receiver);
        if (filter == null) {
            filter = new IntentFilter();
            filters.put(receiver, filter);
        }
        for (String action : actions) {
            // Skips actions already in the filter, so repeated calls do not duplicate entries.
            if (!filter.hasAction(action)) filter.addAction(action);
        }
        manager().registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(BroadcastReceiver receiver) {
        // Forgetting the filter means a later register starts from an empty one rather than the
        // old action set.
        filters.remove(receiver);
        manager().unregisterReceiver(receiver);
    }

    public static void sendRemoveAd() {
        send(ACTION_REMOVE_AD);
    }

    public static void sendRemoveLogo() {
        send(ACTION_REMOVE_LOGO);
    }

    public static void sendRateBroadcast() {
        send(ACTION_HIDE_LOCK);
    }

    public static void notifyChanged() {
        send(ACTION_AUDIO_CHANGED);
    }

    private static void send(String action) {
        // Only receivers registered with this same LocalBroadcastManager get the intent.
        manager().sendBroadcast(new Intent(action));
    }
}
