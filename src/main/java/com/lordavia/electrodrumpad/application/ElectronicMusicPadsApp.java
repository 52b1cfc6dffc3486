/*
 * Application subclass that sets up process-wide state at startup. It disables logging, captures
 * the application context and a main-thread Handler, initializes the ad service factory, and
 * registers the lottery rewards with RewardManager. The channel predicates all test the fixed
 * literal "google_free", so their results never change; isFreeChannel, built from them, picks
 * which rewards buildRewardList registers. getAppContext, runOnMainThread and shouldShowAds read
 * fields assigned in onCreate, so they work only after it has run.
 */
package com.lordavia.electrodrumpad.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.reward.AppListReward;
import com.lordavia.ad.base.reward.AppReward;
import com.lordavia.ad.base.reward.CouponReward;
import com.lordavia.ad.base.reward.NoAdReward;
import com.lordavia.ad.base.reward.Reward;
import com.lordavia.ad.base.reward.ThankYouReward;
import com.lordavia.ad.base.lottery.RewardManager;
import com.lordavia.ad.factory.AdServiceFactory;
import com.lordavia.electrodrumpad.PrefKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ElectronicMusicPadsApp extends Application {

    public static int backgroundCheckLimit = 10;
    public static int backgroundCheckCount;
    public static int pendingCount = 1;
    private static Context appContext;
    private static Handler mainHandler;
    /**
     * Four-thread pool created when the class loads and shared by every caller of getExecutor.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Per-instance flag that only changes through markInBackground and clearInBackground and is
     * read by wasInBackground.
     */
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setEnabled(false);

        // onCreate runs on the main thread, so this Handler posts to the main looper, which
        // runOnMainThread depends on.
        mainHandler = new Handler();
        appContext = this;

        AdServiceFactory.getInstance().init(this);

        getAppName();

        // Must follow the appContext assignment, because buildRewardList passes getAppContext() to
        // RewardManager.
        buildRewardList();

        checkChannel();
    }

    private void checkChannel() {
        if ("google_free".contains("google")) {


        } else if ("google_free".contains("huawei_intl")) {


        } else if ("google_free".contains("oppo_intl")) {


        }
    }

    private void buildRewardList() {
        List<Reward> rewards = new ArrayList<>();
        // With the fixed literal, isGoogleChannel is true, so isFreeChannel is false and this
        // first branch is taken.
        if (!isFreeChannel()) {
            // One reward entry that bundles the six app promotions added below through
            // addAppReward.
            AppListReward appList = new AppListReward(0, R.string.label_thank_you_in, 0);
            rewards.add(appList);

            AppReward minuteCutter = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_ringtone_cutter, 0);
            minuteCutter.setNameRes(R.string.app_name_ringtone_cutter);
            minuteCutter.setDescRes(R.string.app_desc_ringtone_cutter);
            minuteCutter.setIconRes(R.drawable.app_ringtone_cutter);
            minuteCutter.setPackageName("com.lordavia.ringtonemaker");
            appList.addAppReward(minuteCutter);

            AppReward screenCatcher = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_screen_catcher, 0);
            screenCatcher.setNameRes(R.string.app_name_screen_catcher);
            screenCatcher.setDescRes(R.string.app_desc_screen_catcher);
            screenCatcher.setIconRes(R.drawable.app_screen_catcher);
            screenCatcher.setPackageName("com.lordavia.screencatcher");
            appList.addAppReward(screenCatcher);

            AppReward reverseVideo = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_reverse_video_maker, 0);
            reverseVideo.setNameRes(R.string.app_name_reverse_video_maker);
            reverseVideo.setDescRes(R.string.app_desc_reverse_video_maker);
            reverseVideo.setIconRes(R.drawable.app_reverse_video_maker);
            reverseVideo.setPackageName("com.lordavia.reversevideomaker");
            appList.addAppReward(reverseVideo);

            AppReward quickToucher = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_quick_toucher, 0);
            quickToucher.setNameRes(R.string.app_name_quick_toucher);
            quickToucher.setDescRes(R.string.app_desc_quick_toucher);
            quickToucher.setIconRes(R.drawable.app_quick_toucher);
            quickToucher.setPackageName("lordavia.com.quicktoucher");
            appList.addAppReward(quickToucher);

            AppReward videoToMp3 = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_video_to_mp3, 0);
            videoToMp3.setNameRes(R.string.app_name_video_to_mp3);
            videoToMp3.setDescRes(R.string.app_desc_video_to_mp3);
            videoToMp3.setIconRes(R.drawable.app_video_to_mp3);
            videoToMp3.setPackageName("com.lordavia.videotomp3converter");
            appList.addAppReward(videoToMp3);

            AppReward djMixPlayer = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_dj_mixer_player, 0);
            djMixPlayer.setNameRes(R.string.app_name_dj_mixer_player);
            djMixPlayer.setDescRes(R.string.app_desc_dj_mixer_player);
            djMixPlayer.setIconRes(R.drawable.app_dj_mixer_player);
            djMixPlayer.setPackageName("com.lordavia.djmixerplayer");
            appList.addAppReward(djMixPlayer);

            CouponReward coupon = new CouponReward(R.drawable.ic_action_achievement, R.string.label_free_coupon, 300);
            rewards.add(coupon);
        } else {
            ThankYouReward thankYou = new ThankYouReward(0, R.string.label_thank_you_in, 0);
            rewards.add(thankYou);
        }

        NoAdReward oneDayNoAd = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 50);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        oneDayNoAd.setDurationMillis(86400000L);
        rewards.add(oneDayNoAd);

        NoAdReward oneWeekNoAd = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_week, 300);
        // Seven days: 86,400,000 × 7 = 604,800,000 ms, computed in long.
        oneWeekNoAd.setDurationMillis(86400000L * 7L);
        rewards.add(oneWeekNoAd);

        ThankYouReward thankYou = new ThankYouReward(0, R.string.label_thank_you_in, 5);
        rewards.add(thankYou);

        NoAdReward oneMonthNoAd = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_month, 1000);
        oneMonthNoAd.setDurationMillis(964130816L);
        rewards.add(oneMonthNoAd);

        // Hands the finished list to RewardManager together with the preferences file name, the
        // key for storing a coupon code, and a request address that ends with a userId query
        // parameter.
        RewardManager.getInstance().setup(getAppContext(), PrefKeys.preDefaultKey, "KEY_COUPON_CODE", "http://coupon-service.example/coupon/draw?userId=", rewards);
    }

    public static boolean isGoogleChannel() {
        // Compares two equal literals, so it always returns true.
        return "google_free".equals("google_free");
    }

    public static boolean isGoogleFreeIntlChannel() {
        return "google_free".equals("google_free_intl");
    }

    public static boolean isGoogleProChannel() {
        return "google_free".equals("google_pro");
    }

    public static boolean isHuaweiIntlChannel() {
        return "google_free".equals("huawei_intl");
    }

    public static boolean isOppoIntlChannel() {
        return "google_free".equals("oppo_intl");
    }

    public static boolean isMiChannel() {
        return "google_free".equals("mi");
    }

    public static boolean isUcChannel() {
        return "google_free".equals("uc");
    }


    public static boolean isInternationalChannel() {
        // True through the first test alone, since "google_free" contains "google".
        return "google_free".contains("google") || isHuaweiIntlChannel() || isOppoIntlChannel();
    }

    public static boolean isFreeChannel() {
        // False under the fixed literal, because isGoogleChannel is true.
        return !isGoogleChannel() && !isGoogleFreeIntlChannel() && !isGoogleProChannel();
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    public void markInBackground() {
        inBackground = true;
    }

    public boolean wasInBackground() {
        return inBackground;
    }

    public void clearInBackground() {
        inBackground = false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void runOnMainThread(Runnable r) {
        // Throws a NullPointerException if called before onCreate has assigned mainHandler.
        mainHandler.post(r);
    }

    public static boolean shouldShowAds() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // The two package literals differ, so the first test is always true and the result rests
        // on KEY_IS_BUY_REMOVE_AD; when that key is absent, the default false means ads are shown.
        return !"com.drumpad.launcherpad.djpad".equals("com.lordavia.electrodrumpad.pro") && !prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }
}
