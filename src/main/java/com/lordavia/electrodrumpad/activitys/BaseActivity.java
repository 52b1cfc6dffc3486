/*
 * Shared base for the app's screens that ties three features to the activity lifecycle:
 * interstitial and banner ads, a rate prompt shown after returns from the background, and in-app
 * purchases that unlock ad or logo removal. onStop marks the application as backgrounded when
 * another app is on top, and the next onResume consumes that mark to advance the rate-prompt
 * counter and, on one channel, show an interstitial. A purchase runs buyProduct, then billing
 * setup, then startPurchaseFlow, and ends in purchaseListener, which grants the product saved in
 * pendingProduct; onActivityResult hands purchase-screen results to the helper. The flags
 * adShowing and rateDialogShowing keep the rate prompt and the remove-ad dialog from stacking.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.AdManager;
import com.lordavia.electrodrumpad.BuyFunctions;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.billing.BillingHelper;
import com.lordavia.electrodrumpad.billing.BillingResult;
import com.lordavia.electrodrumpad.billing.Purchase;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.utils.AdDisplayer;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;

import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Delay in milliseconds before the rate prompt appears, posted on the main looper by
     * scheduleRatePrompt.
     */
    private final int delayMillis = 1000;
    protected SharedPreferences prefs;
    /**
     * Static, so the value set in onCreate for the free channel applies to every later activity;
     * scheduleRatePrompt uses it as the period of its counter.
     */
    public static int adInterval = 3;

    /**
     * Set while the rate prompt from showRatePrompt is on screen and cleared by
     * DismissFlagListener; public so that listener can reset it.
     */
    public boolean adShowing;
    /**
     * Set while the remove-ad dialog is on screen; both the rate prompt and the remove-ad tip are
     * skipped while it is true.
     */
    protected boolean rateDialogShowing;
    private ProgressDialog progressDialog;
    private BillingHelper billingHelper;
    /**
     * Becomes true once setup has reported back; buyProduct reuses the helper only when this is
     * true and the helper still exists.
     */
    private boolean billingReady = false;
    /**
     * Request code passed to launchPurchaseFlow with every purchase.
     */
    int purchaseRequestCode = 1002;

    /**
     * Set first thing in onDestroy so showRemoveAdDialog can refuse to open a dialog on a finished
     * activity.
     */
    public boolean destroyed = false;
    /**
     * Lets the first return from background after creation skip the interstitial; cleared in
     * onResume.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        prefs = getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        if (ElectronicMusicPadsApp.isFreeChannel()) {
            // Marking the user as having commented makes scheduleRatePrompt return early, so the
            // free channel never sees the rate prompt.
            prefs.edit().putBoolean(PrefKeys.isCommentedKey, true).apply();
            adInterval = 1;
        }

        // The splash screen still registers the ad listener but neither reports creation to the ad
        // displayer nor preloads an interstitial.
        boolean isSplash = this instanceof SplashActivity;
        if(!isSplash) {
            AdDisplayer.getInstance().onActivityCreated(this);
        }
        // Registered for every activity and removed in onDestroy with the same activity and
        // listener pair.
        AdDisplayer.getInstance().addAdListener(this, adListener);
        if (!isSplash) {
            AdDisplayer.getInstance().loadInterstitial(this);
        }

    }


    public void initAdView() {
        View adView = findViewById(R.id.ad);
        if (adView != null) {
            // The banner placeholder is hidden for these channels or once the remove-ad flag is
            // stored.
            if (ElectronicMusicPadsApp.isGoogleProChannel() ||
                    ElectronicMusicPadsApp.isGoogleChannel() ||
                    getPrefs().getBoolean("KEY_IS_BUY_REMOVE_AD", false) ||
                    ElectronicMusicPadsApp.isFreeChannel()) {
                adView.setVisibility(View.GONE);
            }
            // The click handler is attached even when the view is hidden; tapping a visible
            // placeholder shows an interstitial.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdDisplayer.getInstance().showInterstitial(BaseActivity.this);
                }
            });
        }
    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop that leaves another app in front marks the application, so moving between
        // this app's own screens does not count as leaving.
        if (isAppInBackground()) {
            ((ElectronicMusicPadsApp) getApplication()).markInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this instanceof SplashActivity) return;

        // The mark set in onStop is read by whichever activity resumes first and then cleared, so
        // one trip to the background advances the counter and shows the interstitial only once.
        if (((ElectronicMusicPadsApp) getApplication()).wasInBackground()) {
            scheduleRatePrompt();
            // On the first qualifying resume after onCreate only firstResume is cleared; from the
            // second on, this channel gets an interstitial. Other channels also just clear the
            // flag.
            if (!firstResume && ElectronicMusicPadsApp.isGoogleChannel()) {
                AdDisplayer.getInstance().showInterstitial(this);
            } else {
                firstResume=false;
            }
            ((ElectronicMusicPadsApp) getApplication()).clearInBackground();
        }
    }

    /**
     * Reacts to ad events only on close: MainActivity then counts toward the remove-ad dialog
     * unless the rate prompt is up.
     */
    private AdManager.Listener adListener=new AdManager.Listener() {
        @Override
        public void onAdLoaded(boolean success) {

        }

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdClosed() {
            if (!isAdShowing() && BaseActivity.this instanceof MainActivity) {
                showRemoveAdRateTip(BaseActivity.this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Flag set before super so a pending dialog request sees the activity as gone.
        destroyed = true;
        super.onDestroy();
        // 关闭 广告并销毁
        AdDisplayer.getInstance().removeAdListener(this, adListener);
        // Nulling the helper makes a late purchase callback take its early exit and only tidy up.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No purchase was started from this activity, so there is nothing to forward.
        if (billingHelper == null) {
            return;
        }
        // Pass on the activity result to the helper for handling
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // When the helper consumed the result the purchase flow has ended, so the spinner
            // opened by buyProduct is closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    /**
     * Counts returns from the background and shows the rate prompt on every adInterval-th one,
     * skipping when a dialog is up, on the free channel or after the user has commented. With
     * adInterval 3 the stored count starts at 2: the first call stores 3, the second sees 3,
     * resets to 1 and posts the prompt, and after that every third call does.
     */
    private void scheduleRatePrompt() {
        if (adShowing)
            return;
        if (ElectronicMusicPadsApp.isFreeChannel()) {
            return;
        }
        if (prefs.getBoolean(PrefKeys.isCommentedKey, false))
            return;
        if (rateDialogShowing)
            return;

        final SharedPreferences.Editor editor = prefs.edit();
        int value = prefs.getInt(PrefKeys.remainNoCommentCountKey, adInterval - 1);
        if (value >= adInterval) {
            // The count is reset right away, not when the prompt appears one second later.
            editor.putInt(PrefKeys.remainNoCommentCountKey, 1).apply();
            //广告展示
            Runnable showAdRunnable = new Runnable() {
                @Override
                public void run() {
                    showRatePrompt(BaseActivity.this);
                }
            };
            // Posted on the main looper because showRatePrompt builds a dialog.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(showAdRunnable, delayMillis);
        } else {
            editor.putInt(PrefKeys.remainNoCommentCountKey, value + 1).apply();
        }
    }

    /**
     * Decides whether the app has left the foreground, from the running task list when the
     * platform allows it and from a call counter otherwise.
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        try {
            runningTaskInfos = activityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Without task info, background is reported only every so often: the shared counter climbs
        // by one per call and once it reaches backgroundCheckLimit the call returns true and the
        // count restarts at 0; with a limit of 2, calls return false, false, true.
        if (runningTaskInfos == null) {
            if (ElectronicMusicPadsApp.backgroundCheckCount >= ElectronicMusicPadsApp.backgroundCheckLimit) {
                ElectronicMusicPadsApp.backgroundCheckCount = 0;
                return true;
            } else {
                ElectronicMusicPadsApp.backgroundCheckCount++;
                return false;
            }
        }
        // Newer platforms list only this app's own tasks. There the own process is cached once
        // another app is on top.
        ActivityManager.RunningAppProcessInfo ownProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(ownProcess);
        // An empty task list counts as background only through the importance check.
        return (!runningTaskInfos.isEmpty() && !runningTaskInfos
                .get(0).topActivity.getPackageName().equals(
                        getPackageName()))
                || ownProcess.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    }

    /**
     * adShowing is set after the dialog is shown and cleared by DismissFlagListener on dismissal,
     * which blocks further rate prompts and the remove-ad tip meanwhile.
     */
    private void showRatePrompt(Activity context) {
        BottomMenuDialog dialog = new BottomMenuDialog(context);
        dialog.setTitle(R.string.rate_prompt);
        dialog.setPositiveButton(R.string.rate_now, new RatePromptListener(this, context));
        dialog.setNegativeButton(R.string.no_thanks, null);
        dialog.setOnDismissListener(new DismissFlagListener(this));
        dialog.show();
        adShowing = true;
    }

    /**
     * Records the purchase in prefs under the key of pendingProduct, so that field must still hold
     * the bought product when this runs, then broadcasts the removal so open screens such as
     * VideoListActivity refresh.
     */
    protected void grantProduct(BuyFunctions.BuyFunction buyFunction) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pendingProduct.getPrefKey(), true);
        editor.apply();
        if (pendingProduct == BuyFunctions.BuyFunction.REMOVE_AD) {
            BroadcastHelper.sendRemoveAd();
        } else if (pendingProduct == BuyFunctions.BuyFunction.REMOVE_LOGO) {
            BroadcastHelper.sendRemoveLogo();
        }
    }

    private void showProgressDialog() {
        // Created once and reused across purchases; cancelable so the user can back out while
        // billing is slow.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        }
        progressDialog.show();
    }

    private BuyFunctions.BuyFunction pendingProduct;

    /**
     * Starts a purchase of target, first running billing setup when no usable helper exists; the
     * spinner opened here is closed by whichever callback ends the flow.
     */
    public void buyProduct(final BuyFunctions.BuyFunction target) {
        showProgressDialog();
        pendingProduct = target;
        if (!billingReady || billingHelper == null) {
            billingHelper = new BillingHelper(this, "");
            billingHelper.enableDebugLogging(false);
            billingHelper.startSetup(new BillingHelper.InventoryListener() {
                public void onSetupFinished(BillingResult result) {
                    // Marked ready before the result is checked; the failure branch below reverts
                    // it so the next purchase retries setup.
                    billingReady = true;
                    if (result.isSuccess()) {
                        // The helper is null here if onDestroy ran while setup was pending.
                        if (billingHelper != null) {
                            startPurchaseFlow(target);
                        }
                    } else {
                        Toast.makeText(BaseActivity.this, R.string.app_buy_init_faild, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        billingHelper = null;
                        billingReady = false;
                    }
                }
            });
        } else {
            startPurchaseFlow(target);
        }
    }

    /**
     * The developer payload passed here is the same string isValidPurchase compares against, so
     * the two must change together.
     */
    private void startPurchaseFlow(BuyFunctions.BuyFunction target) {
        try {
            String productId = target.getFunctionId();
            billingHelper.launchPurchaseFlow(this, productId, purchaseRequestCode, purchaseListener, "com.lordavia.electronic");
            //开始购买流程
        } catch (BillingHelper.BillingException e) {
            Toast.makeText(BaseActivity.this, R.string.app_buy_faild, Toast.LENGTH_SHORT).show();
            Logger.warn(" buyProduct Error consuming . Another async operation in progress.", e);
            progressDialog.dismiss();
        }
    }

    BillingHelper.PurchaseFinishedListener purchaseListener
            = new BillingHelper.PurchaseFinishedListener() {
        // Ends every purchase: each branch closes the spinner and clears pendingProduct after
        // using it.
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.debug("Purchase finished: " + result + ", purchase: "
                    + purchase);
            // A null helper means the activity was destroyed during the flow, so nothing is
            // granted.
            if (billingHelper == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                pendingProduct = null;
                return;
            }
            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    // An item the store reports as owned is granted again locally, restoring the
                    // unlock.
                    grantProduct(pendingProduct);
                    Toast.makeText(BaseActivity.this, R.string.app_buyed_product, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(BaseActivity.this, R.string.app_buy_faild, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                pendingProduct = null;
                return;
            }

            // A purchase whose payload differs from the one sent is rejected without granting.
            if (!isValidPurchase(purchase)) {
                Toast.makeText(
                        BaseActivity.this,
                        R.string.app_buy_authenticity_faild,
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                pendingProduct = null;
                return;
            }

            Logger.debug(pendingProduct + " Purchase successful.");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Grants only when the returned SKU matches the pending product or the platform's
            // reserved test SKU; any other SKU ends the flow without a grant.
            if (purchase.getSku().equals(pendingProduct.getFunctionId()) || purchase.getSku().equals("android.test.purchased")) {
                grantProduct(pendingProduct);
                Logger.debug(pendingProduct + " Starting  consumption.");
                Toast.makeText(
                        BaseActivity.this,
                        getResources().getString(R.string.coupon_success,
                                pendingProduct.getTitle()), Toast.LENGTH_SHORT)
                        .show();
            }
            pendingProduct = null;
        }
    };

    /**
     * Compares with the payload passed in startPurchaseFlow.
     */
    boolean isValidPurchase(Purchase purchase) {
        return purchase.getDeveloperPayload().equals("com.lordavia.electronic");
    }


    /**
     * Counts ad closes on MainActivity and shows the remove-ad dialog every third one. The stored
     * value starts at 2: the first close stores 3, the second sees 3, shows the dialog and resets
     * to 1, then the third and fourth store 2 and 3 and the fifth shows it again.
     */
    public void showRemoveAdRateTip(BaseActivity activity) {
        if (ElectronicMusicPadsApp.isFreeChannel()) {
            return;
        }
        if (rateDialogShowing)
            return;
        final SharedPreferences.Editor editor = getPrefs().edit();
        int value = getPrefs().getInt("KEY_SHOW_BUY_PRO_DIALG_RATE", 2);
        if (value >= 3) {
            showRemoveAdDialog(activity);
            editor.putInt("KEY_SHOW_BUY_PRO_DIALG_RATE", 1).apply();
        } else {
            editor.putInt("KEY_SHOW_BUY_PRO_DIALG_RATE", value + 1).apply();
        }
    }

    private void showRemoveAdDialog(final BaseActivity activity) {
        // Opening a dialog on a destroyed activity would fail, so the request is dropped.
        if (activity.destroyed) {
            return;
        }

        final BottomMenuDialog dialog = new BottomMenuDialog(activity);
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.remove_ad_forever);

        dialog.setPositiveButton(R.string.go_remove_ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the button tap before starting the remove-ad purchase on the activity that
                // hosts the dialog.
                Analytics.getInstance().trackEvent("\u70b9\u51fb",
                        "\u5173\u95ed\u5e7f\u544a-\u79fb\u9664ad",
                        "");
                activity.buyProduct(BuyFunctions.BuyFunction.REMOVE_AD);
            }
        });

        dialog.setNegativeButton(R.string.no_thanks, null);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag on dismissal lets the rate prompt and the next remove-ad tip
                // run again.
                rateDialogShowing = false;
            }
        });

        dialog.show();
        // Set after show, matching how showRatePrompt handles adShowing.
        rateDialogShowing = true;
    }

}
