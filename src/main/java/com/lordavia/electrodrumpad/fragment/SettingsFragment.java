/*
 * Builds the settings screen: entries for rating, sharing, purchases, audio and video lists,
 * feedback and store links, plus a native ad area. onCreateView inflates the layout and initViews
 * hides entries and ad views according to the app channel and the purchase flags in shared
 * preferences. It also wires most entries to this fragment's onClick, which dispatches on view id.
 * Purchases are started through the hosting MainActivity. purchaseReceiver, registered in onCreate
 * and unregistered in onDestroy, marks an item as purchased when the remove-ad or remove-logo
 * action arrives. showAdView is public and limits ad reloads by elapsed time.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.market.MarketHelper;
import com.lordavia.electrodrumpad.BuyFunctions;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.activitys.AudioListActivity;
import com.lordavia.electrodrumpad.activitys.LuckyRollerAct;
import com.lordavia.electrodrumpad.activitys.MainActivity;
import com.lordavia.electrodrumpad.activitys.VideoListActivity;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.utils.AdDisplayer;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener {


    /**
     * Cast from getActivity() in onCreate, so the fragment must be hosted by MainActivity.
     * Purchases, closing the drawer and the adShowing flag all go through it.
     */
    private MainActivity mainActivity;
    private View rootView;

    private View removeAdView;
    private View removeLogoView;
    private View shareAppView;
    private TextView commentText;
    private TextView getProText;
    private TextView protipsText;
    private TextView moreAppText;
    private TextView settingsText;
    private View adView;
    private View protipsLineView;

    private LinearLayout adsContainer;
    private LinearLayout buyLayout;
    /**
     * 0 means no ad has been requested yet, and showAdView always loads in that case. Otherwise
     * it holds the wall-clock millis of the last request.
     */
    private long lastAdTime = 0;

    private SharedPreferences prefs;
    private TextView removeLogoText;
    private TextView removeAdText;
    /**
     * Updates the same views that initViews disables for a stored purchase, so a purchase made
     * while the screen exists shows without rebuilding the layout. A remove-ad action also hides
     * both the ad container and the ad button.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_AD)) {
                removeAdText.setText(R.string.mall_purchased);
                removeAdText.setClickable(false);
                removeAdView.setClickable(false);
                adsContainer.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            } else if (intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_LOGO)) {
                removeLogoText.setText(R.string.mall_purchased);
                removeLogoText.setClickable(false);
                removeLogoView.setClickable(false);
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        prefs = getActivity().getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // One receiver handles both actions, and onReceive tells them apart by action string. Both
        // registrations pair with the unregister call in onDestroy().
        BroadcastHelper.registerRemoveAdReceiver(purchaseReceiver);
        BroadcastHelper.registerRemoveLogoReceiver(purchaseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.activity_setting,container,false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("设置界面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(purchaseReceiver);

    }

    /**
     * Can be called any number of times; the time check below decides whether a new request is
     * made.
     */
    public void showAdView() {
        // Reload the ad at most once every three minutes
        if (lastAdTime == 0 || System.currentTimeMillis() - lastAdTime >= 3 * 60 * 1000) {

            Logger.debug("showAdView()");
            View loadedAdView= AdManager.getInstance().getAdView(AdManager.AD_PLACEMENT_SETTINGS, new NativeAd.NativeAdListener() {
                @Override
                public boolean canDisplay(View view) {
                    // An ad that arrives late replaces whatever the container already shows, so
                    // repeated loads never stack ads.
                    adsContainer.removeAllViews();
                    adsContainer.setVisibility(View.VISIBLE);
                    adsContainer.addView(view);
                    return true;
                }

                @Override
                public void onAdLoaded() {
                    Logger.debug("onLoadFaildAdView()");
                }
            });
            // An ad that is ready at once is shown directly, in the same way as on the callback
            // path.
            if (loadedAdView!=null){
                lastAdTime = System.currentTimeMillis();
                adsContainer.removeAllViews();
                adsContainer.setVisibility(View.VISIBLE);
                adsContainer.addView(loadedAdView);
            }
            // The time is recorded after every request, whether or not an ad came back, so a
            // failed load also waits out the full interval.
            lastAdTime = System.currentTimeMillis();

        }


    }

    /**
     * Called from onCreateView after inflation, and every field it assigns is later used by
     * onClick, showAdView or purchaseReceiver. The visibility rules run in sequence and each one
     * only hides, so a view hidden by an earlier rule stays hidden.
     */
    private void initViews() {
        adView = rootView.findViewById(R.id.ad);
        // The ad button is hidden on both Google channels and on the free channel, or once
        // remove-ad is stored as bought. The remove-logo check further down hides it too.
        if (ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel()||prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adView.setVisibility(View.GONE);
        }
        if(ElectronicMusicPadsApp.isFreeChannel()){
            adView.setVisibility(View.GONE);
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AdDisplayer.getInstance().showInterstitial(getActivity());
            }
        });
        View awardView=rootView.findViewById(R.id.ivAward);
        // The animated award entry exists only outside the Google and free channels; only there
        // does it get a click listener.
        if (ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel()||ElectronicMusicPadsApp.isFreeChannel()){
            awardView.setVisibility(View.GONE);
        }else {
            awardView.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.award));
            awardView.setOnClickListener(this);
        }
        // The free channel uses a different container for native ads, and showAdView and
        // purchaseReceiver work on whichever one is picked here.
        if(ElectronicMusicPadsApp.isFreeChannel()){
            adsContainer = (LinearLayout) rootView.findViewById(R.id.lvAdsXiaomi);
        }else {
            adsContainer = (LinearLayout) rootView.findViewById(R.id.lvAds);
        }


        buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);
        if (ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel()||ElectronicMusicPadsApp.isFreeChannel()) {
            buyLayout.setVisibility(View.GONE);
        }
        shareAppView = rootView.findViewById(R.id.tv_shareapp);
        commentText = (TextView) rootView.findViewById(R.id.tv_comment);
        getProText = (TextView) rootView.findViewById(R.id.tv_getpro);
        protipsText = (TextView) rootView.findViewById(R.id.tv_protips);
        moreAppText = (TextView) rootView.findViewById(R.id.tv_moreapp);
        protipsLineView = rootView.findViewById(R.id.line_protips);
        settingsText = (TextView) rootView.findViewById(R.id.tv_settings);
        // The free channel drops the more-apps, share, pro tips and settings entries together with
        // their divider lines.
        if(ElectronicMusicPadsApp.isFreeChannel()){
            moreAppText.setVisibility(View.GONE);
            shareAppView.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_moreapp).setVisibility(View.GONE);
            protipsText.setVisibility(View.GONE);
            protipsLineView.setVisibility(View.GONE);
            settingsText.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_videos).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_settings).setVisibility(View.GONE);
        }
        removeLogoText = (TextView) rootView.findViewById(R.id.tvBuyRemoveLogo);
        removeLogoText.setOnClickListener(this);

        removeAdText = (TextView) rootView.findViewById(R.id.tvBuyRemoveAd);
        removeAdText.setOnClickListener(this);

        removeAdView = rootView.findViewById(R.id.tv_removeAd);
        removeAdView.setOnClickListener(this);

        removeLogoView = rootView.findViewById(R.id.tv_removeLogo);
        removeLogoView.setOnClickListener(this);
        // A stored purchase turns the matching buy label into a non-clickable purchased mark, so
        // neither view can start that purchase again.
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_LOGO", false)) {
            removeLogoText.setText(R.string.mall_purchased);
            removeLogoText.setClickable(false);
            removeLogoView.setClickable(false);
            adView.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            removeAdText.setText(R.string.mall_purchased);
            removeAdText.setClickable(false);
            removeAdView.setClickable(false);
        }

        commentText.setOnClickListener(this);
        getProText.setOnClickListener(this);
        protipsText.setOnClickListener(this);
        moreAppText.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_audios).setOnClickListener(this);
        rootView.findViewById(R.id.tv_videos).setOnClickListener(this);
        rootView.findViewById(R.id.tv_advice_problem).setOnClickListener(this);
        // Both Google channels also drop the pro tips entry, the get-pro entry and the whole buy
        // section.
        if (ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel()) {
            protipsLineView.setVisibility(View.GONE);
            protipsText.setVisibility(View.GONE);
            getProText.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.ivHelp).setVisibility(View.GONE);
        rootView.findViewById(R.id.ivHelp).setOnClickListener(this);
    }

    /**
     * Dispatches on view id. Both views of each purchase, the list row and the buy label, start
     * the same product purchase in MainActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment) {
            MarketHelper.rateApp(getActivity());
            Analytics.getInstance().trackEvent("点击","去评论-设置","");

        } else if (v.getId() == R.id.tv_getpro) {
            // The dialog can only be closed by its buttons, since cancelling and touches outside
            // it are turned off.
            BottomMenuDialog dialog = new BottomMenuDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(R.string.pro_no_ad_and_remove_logo);
            dialog.setPositiveButton(R.string.menu_goto_no_ads, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("点击","设置-Pro下载","");
                    MarketHelper.openAppPage(getActivity(), "com.lordavia.electrodrumpad.pro");
                }
            });
            dialog.setNegativeButton(R.string.no_thanks, null);
            // Resets mainActivity.adShowing on every way the dialog closes, including the
            // "no thanks" button that has no click handler.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainActivity.adShowing = false;
                }
            });
            dialog.show();

        } else if (v.getId() == R.id.tv_advice_problem) {
            sendFeedbackEmail();

        } else if (v.getId() == R.id.back) {
            mainActivity.closeDrawer();

        } else if (v.getId() == R.id.tv_protips) {
            Analytics.getInstance().trackEvent("点击","设置-获取优惠码","");
            MarketHelper.openWebsite(getActivity());
        } else if (v.getId() == R.id.tv_moreapp) {
            Analytics.getInstance().trackEvent("点击","设置-其他APP","");
            MarketHelper.openDeveloperStore(getActivity());
        } else if (v.getId() == R.id.tv_shareapp) {
            Intent sharedIntent = new Intent(Intent.ACTION_SEND);
            sharedIntent.setType("text/plain");
            sharedIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content, MarketHelper.getAppUrl(getContext())));
            sharedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sharedIntent);
        } else if (v.getId() == R.id.tv_audios) {
            startActivity(new Intent(getActivity(), AudioListActivity.class));
        } else if (v.getId() == R.id.tv_videos) {
            startActivity(new Intent(getActivity(), VideoListActivity.class));
        } else if (v.getId() == R.id.tv_removeAd || v.getId() == R.id.tvBuyRemoveAd) {
            mainActivity.buyProduct(BuyFunctions.BuyFunction.REMOVE_AD);
            Analytics.getInstance().trackEvent("点击","设置-移除ad","");
        } else if (v.getId() == R.id.tv_removeLogo || v.getId() == R.id.tvBuyRemoveLogo) {
            mainActivity.buyProduct(BuyFunctions.BuyFunction.REMOVE_LOGO);
            Analytics.getInstance().trackEvent("点击","设置-移除logo","");
        }else if (v.getId()==R.id.ivAward){
           startActivity(new Intent(getActivity(), LuckyRollerAct.class));
        }else if (v.getId()==R.id.ivHelp){
            playYoutubeVideo(getActivity(),"0SyhB6_63Wg");
        }
    }

    public static void playYoutubeVideo(Activity mActivity, String videoId) {
        // The app-scheme intent is tried first. If no activity handles it,
        // ActivityNotFoundException triggers the web-page fallback with the same video id.
        Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            mActivity.startActivity(intentApp);
        } catch (ActivityNotFoundException ex) {
            mActivity.startActivity(intentBrowser);
        }
    }
    /**
     * 发送反馈邮件
     */
    private void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. Any exception
            // while building or starting the intent is logged and reported with a toast instead of
            // crashing the screen.
            Uri uri = Uri.parse("mailto:support@feedback.example");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDeviceInfo()
                    + getString(R.string.prease_describe_adviceandproblem));
            startActivity(emailIntent);
        } catch (Exception e) {
            Logger.error("mailToQuestion:", e);
            Toast.makeText(getContext(), R.string.open_mail_faild, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 构建设备信息
     */
    private String buildDeviceInfo() {
        // Produces key=value lines, each ended by a newline, for ANDROID_VERSION,
        // APP_VERSION_NAME, APP_NAME, BRAND and PHONE_MODEL. sendFeedbackEmail puts them ahead of
        // the prompt text in the mail body.
        final StringBuilder sb = new StringBuilder();
        sb.append("ANDROID_VERSION=");
        sb.append(Build.VERSION.RELEASE);
        sb.append("\n");
        sb.append("APP_VERSION_NAME=");
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            sb.append(pi.versionName);
            sb.append("\nAPP_NAME=");
            sb.append(getString(pi.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("getSystemInforStr error:", e);
        }
        sb.append("\n");
        sb.append("BRAND=");
        sb.append(Build.BRAND);
        sb.append("\n");
        sb.append("PHONE_MODEL=");
        sb.append(Build.MODEL);
        sb.append("\n");

        return sb.toString();
    }

}
