/*
 * show reads the stored code on the calling thread and opens the dialog at once when it is
 * present. Otherwise an executor task builds the URL from the coupon URL and getUserId, then fetch
 * reads the code. The task stores the code and opens the dialog back on the main thread via
 * runOnMainThread. getUserId and the coupon share one SharedPreferences from RewardManager.
 */
package com.lordavia.electrodrumpad.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.lottery.RewardManager;
import com.lordavia.ad.base.reward.CouponReward;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Shows the coupon code kept under RewardManager's coupon key. When there is none, it is first
 * fetched off the main thread from the coupon URL plus this install's user id, and stored; a
 * failed fetch shows a message and stores nothing.
 */
public class CouponRewardHelper {

    public static void show(final FragmentManager fm, final CouponReward reward) {
        final Context context = ElectronicMusicPadsApp.getAppContext();
        final RewardManager manager = RewardManager.getInstance();
        final SharedPreferences prefs = manager.getPrefs();
        // A stored code skips the network entirely.
        String code = prefs.getString(manager.getCouponKey(), null);
        if (code != null) {
            RewardDialogFragment.show(fm, 0, reward.getTitle(context), context.getString(R.string.reward_coupon_code, code), null);
            return;
        }
        // Android forbids network access on the main thread, so the fetch runs on the app
        // executor.
        ElectronicMusicPadsApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // The user id is appended to the coupon URL as is; no separator or encoding is
                    // added here.
                    String fetched = fetch(manager.getCouponUrl() + getUserId(prefs));
                    // Stored before the dialog opens, so the next show reuses this code. apply
                    // writes to disk in the background.
                    prefs.edit().putString(manager.getCouponKey(), fetched).apply();
                    message = context.getString(R.string.reward_coupon_code, fetched);
                } catch (IOException e) {
                    Logger.warn("coupon fetch failed", e);
                    message = context.getString(R.string.reward_coupon_failed);
                }
                final String text = message;
                // The dialog fragment must be shown on the main thread.
                ElectronicMusicPadsApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardDialogFragment.show(fm, 0, reward.getTitle(context), text, null);
                    }
                });
            }
        });
    }

    /**
     * A random id made on first use and kept in the same prefs.
     */
    private static String getUserId(SharedPreferences prefs) {
        // Read from the same prefs as the coupon code.
        String userId = prefs.getString("KEY_USER_ID", null);
        if (userId == null) {
            // Made once; every later fetch sends this same id.
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("KEY_USER_ID", userId).apply();
        }
        return userId;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, taking show's failure path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // The code is the body's first line, with surrounding whitespace trimmed.
            return reader.readLine().trim();
        } finally {
            // Releases the connection whether the read returned or threw.
            connection.disconnect();
        }
    }
}
