/*
 * Shows a splash screen while the sound engine loads on a background executor, then opens
 * MainActivity and finishes. Two flags control the exit. appLoaded is set once loading is done,
 * and adShowEnded is set when the ad phase ends by timeout, native ad callback or banner failure.
 * tryFinishSplash checks both flags and posts FINISH_SPLASH through SplashHandler. On banner
 * channels a runtime permission check runs before any banner is requested, and tryFinishSplash
 * does nothing there until permissionsGranted is set; on channels that are not free, the same
 * background task also refreshes stored purchase flags from a billing inventory query at most once
 * a day.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.base.AdLoader;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.MediaView;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.electrodrumpad.BuyFunctions;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.billing.BillingHelper.BillingException;
import com.lordavia.electrodrumpad.billing.BillingHelper;
import com.lordavia.electrodrumpad.billing.BillingResult;
import com.lordavia.electrodrumpad.billing.Inventory;
import com.lordavia.electrodrumpad.billing.Purchase;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.utils.BannerAds;
import com.lordavia.electrodrumpad.widget.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Set in onDestroy; SplashHandler and the ad callbacks check it so nothing acts on a destroyed
     * screen.
     */
    private boolean destroyed = false;

    private SharedPreferences prefs;
    /**
     * Written by the executor thread in onCreate and read on the main thread, hence volatile.
     */
    private volatile boolean appLoaded = false;
    private View loadingLayout;
    /**
     * Time the ad view was shown; UPDATE_COUNT_TIME counts ten seconds down from here.
     */
    private long adStartTime = 0;
    private LinearLayout xiaomiLayout;
    private LinearLayout facebookLayout;
    private View lineView;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Guards startMainActivity so that a skip click and a FINISH_SPLASH message together launch
     * MainActivity once.
     */
    private boolean skipped = false;
    private BillingHelper billingHelper;
    private boolean inventoryQueried = false;
    /**
     * Set by the SHOW_SPLASH message, the native ad listener or the banner failure callback;
     * together with appLoaded it lets tryFinishSplash post FINISH_SPLASH.
     */
    private volatile boolean adShowEnded = false;
    private boolean splashShown = false;
    /**
     * Gates tryFinishSplash only on banner channels; versions below M set it directly in
     * setupAdView.
     */
    private volatile boolean permissionsGranted = false;
    /**
     * Lets onResume tell the resume that follows onCreate apart from later ones.
     */
    private boolean firstResume = true;
    private View skipView;
    private TextView countTimeView;
    private static final int SHOW_SPLASH = 1;       //广告展示结束
    private static final int FINISH_SPLASH = 2;     //结束闪屏
    private static final int UPDATE_COUNT_TIME = 3; //更新闪屏数字

    private SplashHandler handler;
    private MessageDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        shimmerLayout.setBaseAlpha(0.5f);
        shimmerLayout.setDropoff(1f);

        xiaomiLayout = (LinearLayout) findViewById(R.id.ll_xiaomi);
        facebookLayout = (LinearLayout) findViewById(R.id.ll_facebook);

        loadingLayout = findViewById(R.id.loading_ll);
        lineView = findViewById(R.id.line);

        prefs = getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE);

        // Created here on the main thread, so its messages are handled there even when
        // tryFinishSplash posts them from the executor thread.
        handler = new SplashHandler(this);

        skipView = findViewById(R.id.tv_skip);
        countTimeView = (TextView) findViewById(R.id.tv_count_time);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("isAPPLoaded:" + appLoaded);
                // Until the background task sets appLoaded, the click only shows a toast, so it
                // cannot open MainActivity before SoundManager.init has returned.
                if (!appLoaded)
                    Toast.makeText(SplashActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
                else
                    startMainActivity();
            }
        });
        setupAdView();
        // The load runs off the main thread. appLoaded is set only after SoundManager.init and, on
        // non-free channels, the billing call have returned, and tryFinishSplash then decides
        // which exit timers start.
        ElectronicMusicPadsApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().init(SplashActivity.this);
                if (!ElectronicMusicPadsApp.isFreeChannel())
                    isAppInBackground(); //跟新订阅状态。
                appLoaded = true;
                tryFinishSplash();

                // View changes belong on the main thread, so hiding the loading indicator is
                // posted back there.
                ElectronicMusicPadsApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appLoaded)
                            loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        firstResume = true;
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }

    /**
     * Reuses a helper whose inventory was already queried and goes straight to
     * scheduleInterstitial. Otherwise it first queries with a fresh helper and continues only on
     * success. A failed query clears both the helper and the flag, so the next call starts over.
     */
    private void isAppInBackground() {
        if (inventoryQueried && billingHelper != null) {
            scheduleInterstitial();
        } else { // not initialized.
            billingHelper = new BillingHelper(this, "");
            billingHelper.setAutoQuery(false);
            billingHelper.queryInventory(new BillingHelper.InventoryListener() {
                @Override
                public void onQueryFinished(BillingResult billingResult) {
                    inventoryQueried = true;
                    if (!billingResult.isSuccess()) {
                        billingHelper = null;
                        inventoryQueried = false;
                        return;
                    }
                    if (billingHelper == null) return;
                    scheduleInterstitial();
                }
            });
        }
    }

    /**
     * Refreshes the stored remove-ad and remove-logo flags from a new inventory query, at most
     * once per 24 hours. The check uses the time saved at the end of the last good query, and the
     * -1 default means none has happened yet. For example, a query 3 hours ago gives 10,800,000
     * ms, which is below 86,400,000, so the method returns at once.
     */
    private void scheduleInterstitial() {
        long lastQueryInventoryTime = prefs.getLong("KEY_LAST_QUERY_INVENTORY", -1);
        if (lastQueryInventoryTime > 0 && (System.currentTimeMillis() - lastQueryInventoryTime) < 24 * 60 * 60 * 1000)
            return;
        // Replaces the field with a new helper; onDestroy disposes whichever helper the field
        // holds at that point.
        billingHelper = new BillingHelper(this, "");
        billingHelper.setAutoQuery(false);
        billingHelper.queryInventory(new BillingHelper.InventoryListener() {
            @Override
            public void onQueryFinished(BillingResult billingResult) {
                inventoryQueried = true;
                // On failure nothing is written, so the saved time stays as it was and the next
                // call queries again.
                if (!billingResult.isSuccess()) {
                    billingHelper = null;
                    inventoryQueried = false;
                    return;
                }
                if (billingHelper == null) return;
                try {
                    Inventory inventory = billingHelper.getInventory();

                    SharedPreferences.Editor editor = prefs.edit();
                    // A purchase state of 0 stores true and broadcasts the change. Any other
                    // state, or no purchase at all, stores false, so a flag set earlier is cleared
                    // when the purchase is gone.
                    Purchase purchase1 = inventory.getPurchase(BuyFunctions.BuyFunction.REMOVE_AD.getFunctionId());
                    if (purchase1 != null) {
                        if (purchase1.getPurchaseState() == 0) {
                            editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_AD.getPrefKey(), true);
                            BroadcastHelper.sendRemoveAd();
                        } else {
                            editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_AD.getPrefKey(), false);
                        }
                    } else {
                        editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_AD.getPrefKey(), false);
                    }

                    Purchase purchase2 = inventory.getPurchase(BuyFunctions.BuyFunction.REMOVE_LOGO.getFunctionId());
                    if (purchase2 != null) {
                        if (purchase2.getPurchaseState() == 0) {
                            editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_LOGO.getPrefKey(), true);
                            BroadcastHelper.sendRemoveLogo();
                        } else {
                            editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_LOGO.getPrefKey(), false);
                        }
                    } else {
                        editor.putBoolean(BuyFunctions.BuyFunction.REMOVE_LOGO.getPrefKey(), false);
                    }

                    // The time is saved only here, after both flags, so a query that throws below
                    // is tried again on the next launch.
                    editor.putLong("KEY_LAST_QUERY_INVENTORY", System.currentTimeMillis());
                    editor.apply();
                } catch (BillingException e) {
                    Logger.warn("Error consuming gas. Another async operation in progress.", e);
                }
            }
        });
    }

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first back press so back cannot leave the splash; repeat events from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopShimmerAnimation in onPause so the shimmer runs only while the screen is
        // in the foreground.
        shimmerLayout.startShimmerAnimation();
        // On banner channels, later resumes (for example after leaving for settings) re-check
        // permissions without requesting them again, until they are granted; the grant shows the
        // banner itself. The resume right after onCreate is skipped because setupAdView already
        // checked.
        if (isBannerChannel()) {
            if (!firstResume && !permissionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkPermissions(false);
            firstResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on, queued handler messages and late ad callbacks return without acting; the
        // billing helper is disposed and cleared.
        destroyed = true;
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * 既不是国际渠道也不是UC渠道
     */
    private boolean isBannerChannel() {
        // True for any channel that is neither international nor UC; those channels get the banner
        // and the permission check.
        return !ElectronicMusicPadsApp.isInternationalChannel() && !ElectronicMusicPadsApp.isUcChannel();
    }

    private void setupAdView() {
        if (isBannerChannel()) {   //显示小米banner，其他渠道显示facebook原生广告
            xiaomiLayout.setVisibility(View.VISIBLE);
            facebookLayout.setVisibility(View.GONE);
            // Runtime permissions exist only from M; on earlier versions the banner is shown at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkPermissions(true);
            else {
                permissionsGranted = true;
                showBannerAd();
            }
        } else {
            // The channel for which isGoogleProChannel is true shows no ad, so its exit relies on
            // the 500 ms timer in tryFinishSplash.
            if (!ElectronicMusicPadsApp.isGoogleProChannel()) {
                facebookLayout.setVisibility(View.VISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                showNativeAd();
            }
        }
    }

    /**
     * Exit gate, called from the load task, the handler and the ad callbacks, so it can run more
     * than once. With both flags set it posts FINISH_SPLASH after 500 ms. With only appLoaded set
     * on a non-banner channel it posts SHOW_SPLASH after 500 ms (isGoogleProChannel or
     * isUcChannel) or 3000 ms; that message sets adShowEnded and calls back here. A UC launch with
     * no ad callback therefore reaches MainActivity about 1000 ms after loading, and banner
     * channels leave by themselves only after the banner fails.
     */
    private void tryFinishSplash() {
        if (isBannerChannel() && !permissionsGranted) return;
        Logger.debug("mAdShowEnd:" + adShowEnded + "  isAPPLoaded: " + appLoaded);
        if (adShowEnded && appLoaded) handler.sendEmptyMessageDelayed(FINISH_SPLASH, 500);
        if (appLoaded && !adShowEnded) {
            Logger.debug("app已加载好，广告还没加载完成");
            if (!isBannerChannel()) {     //如果不是中国渠道
                long finishDelay = (ElectronicMusicPadsApp.isGoogleProChannel() || ElectronicMusicPadsApp.isUcChannel()) ? 500 : 3000;
                handler.sendEmptyMessageDelayed(SHOW_SPLASH, finishDelay);
            }
        }
    }

    /**
     * Holds the activity weakly so delayed messages don't keep a finished activity alive. Messages
     * for a collected or destroyed activity are dropped.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity splashActivity = activityRef.get();
            if (splashActivity == null || splashActivity.destroyed) return;
            switch (msg.what) {
                case SHOW_SPLASH:
                    splashActivity.adShowEnded = true;
                    splashActivity.tryFinishSplash();
                    break;
                case FINISH_SPLASH:
                    splashActivity.startMainActivity();
                    break;
                case UPDATE_COUNT_TIME:
                    // Whole seconds left of the ten-second ad window, by integer division. At
                    // 1,500 ms after adStartTime this gives 8500 / 1000 = 8. From 9,001 ms on it
                    // gives 0, which hides the countdown and shows the skip view.
                    long remainTime = (10000L - (System.currentTimeMillis() - splashActivity.adStartTime)) / 1000;
                    if (remainTime >= 1) {
                        splashActivity.countTimeView.setText(splashActivity.getString(R.string.skip_time, remainTime));
                    } else {
                        splashActivity.countTimeView.setVisibility(View.GONE);
                        splashActivity.skipView.setVisibility(View.VISIBLE);
                    }
                    // Reposts every second even after the countdown is hidden. Only removeMessages
                    // in onPlayStart, or the early return once the activity is destroyed, ends the
                    // chain.
                    splashActivity.handler.sendEmptyMessageDelayed(UPDATE_COUNT_TIME, 1000L);
                    break;
            }
        }
    }

    /**
     * Single exit point for the skip click and FINISH_SPLASH; the skipped flag makes any second
     * call do nothing.
     */
    private void startMainActivity() {
        if (skipped || destroyed) return;
        skipped = true;
        Intent homeIntent = new Intent(SplashActivity.this, MainActivity.class);
        Logger.debug("skip start MainActivity");
        startActivity(homeIntent);
        finish();
    }

    /**
     * 显示Facebook Native Ad
     */
    private void showNativeAd() {
        // canDisplay may deliver the view later, while a view returned at once is shown directly
        // below, so either path reaches showAdView. Returning false from canDisplay after
        // destruction declines the view.
        View adView = AdManager.getInstance().getAdView(AdManager.NATIVE_AD_SPACE, new NativeAd.NativeAdListener() {
            @Override
            public boolean canDisplay(View view) {
                Logger.debug("showNativeAd onLoadAdView");
                if (destroyed) return false;
                showAdView(view);
                setAdListener(view);
                return true;
            }

            @Override
            public void onAdLoaded() {
                Logger.debug("showNativeAd onLoadFaildAdView");
                if (destroyed) return;
                // onAdLoaded ends the ad phase here, just as the timeout does.
                adShowEnded = true;
                tryFinishSplash();

            }
        });
        if (adView != null) {
            showAdView(adView);
            setAdListener(adView);
        }
    }

    /**
     * Only MediaView ads get this listener. Once playback starts, all three timers are cancelled
     * and the countdown gives way to the skip view, so the splash then leaves only through a skip
     * click.
     */
    private void setAdListener(View adView) {
        if (adView instanceof MediaView) {
            ((MediaView) adView).setLordaviaMediaViewListener(new MediaView.MediaViewListener() {
                @Override
                public void onPlayStart() {
                    skipView.setVisibility(View.VISIBLE);
                    countTimeView.setVisibility(View.GONE);
                    handler.removeMessages(UPDATE_COUNT_TIME);
                    handler.removeMessages(SHOW_SPLASH);
                    handler.removeMessages(FINISH_SPLASH);
                }

                @Override
                public void onPlayEnd() {

                }

                @Override
                public void onPlayError() {

                }
            });
        }
    }

    /**
     * Puts the ad in the placeholder and starts a fresh ten-second window. Any pending SHOW_SPLASH
     * is replaced by one ten seconds out, and the countdown starts at 10 with its first update
     * after one second.
     */
    private void showAdView(View adView) {
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.fl_adplaceholder);
        adLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        adLayout.addView(adView);

        //广告展示10秒
        adStartTime = System.currentTimeMillis();
        handler.removeMessages(SHOW_SPLASH);
        handler.sendEmptyMessageDelayed(SHOW_SPLASH, 10000L);
        adStartTime = System.currentTimeMillis();

        handler.sendEmptyMessageDelayed(UPDATE_COUNT_TIME, 1000L);

        countTimeView.setVisibility(View.VISIBLE);
        skipView.setVisibility(View.VISIBLE);
        countTimeView.setText(getString(R.string.skip_time, 10L));
    }

    /**
     * Only failure has a callback: it hides both ad layouts and ends the ad phase so
     * tryFinishSplash can close the splash.
     */
    private void showBannerAd() {
        BannerAds.getInstance().showBanner(xiaomiLayout, new AdLoader.Listener() {
            @Override
            public void onAdFailed(String reason) {
                Logger.warn("onAdFailed :" + reason);
                facebookLayout.setVisibility(View.INVISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                adShowEnded = true;
                tryFinishSplash();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions(boolean first) {
        List<String> permissionsNeed = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeed.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionsNeed.size() == 0) {
            permissionsGranted = true;
            if (permissionDialog != null && permissionDialog.isShowing())
                permissionDialog.dismiss();
            showBannerAd();
        } else if (first) {
            String[] permissionArray = new String[permissionsNeed.size()];
            permissionsNeed.toArray(permissionArray);
            // Request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(permissionArray, 1024);
        }
    }

    /**
     * Any denied entry fails the check and an empty array passes: [0, -1] returns false and []
     * returns true.
     */
    private boolean allPermissionsGranted(int[] grants) {
        for (int grant : grants) {
            if (grant == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other outcome, including some permissions denied, opens a dialog that explains each
        // denied permission.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            permissionsGranted = true;
            showBannerAd();
        } else {
            // Only one explanation dialog is shown at a time.
            if (permissionDialog != null && permissionDialog.isShowing()) return;
            StringBuilder msg = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        msg.append(getString(R.string.desc_read_phone_state));
                    }
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        msg.append(getString(R.string.desc_write_external_storage));
                    }
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        msg.append(getString(R.string.desc_access_fine_location));
                    }
                    // Entries are joined with HTML line breaks because the text goes through
                    // Html.fromHtml.
                    if (i < permissions.length - 1) msg.append(" <br> ");
                }
            }
            permissionDialog = new MessageDialog(this);
            permissionDialog.setMessage(Html.fromHtml(msg.toString()));
            permissionDialog.setListener(new MessageDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Confirming the dialog also counts as granted and shows the banner, so
                    // tryFinishSplash stops waiting. Cancelling leaves the splash waiting for a
                    // later check from onResume.
                    permissionsGranted = true;
                    showBannerAd();
                }

                @Override
                public void onCancel() {
                }
            });
            permissionDialog.show();
        }
    }
}
