/*
 * Runs the app's pad screen. If SoundManager has no loaded sounds, it hands over to
 * SplashActivity; otherwise it builds two pager pages holding eight groups of six pads and sends
 * taps to SoundManager by view id. Pads in every group except synth and vocal stay selected while
 * playing, with one selection kept per group. The record button starts a take in SoundManager, and
 * a second tap leads through a processing dialog, a naming dialog and a delete offer. A mixer list
 * shows the current page's half of the sounds, and ads come either as a native ad refreshed
 * through ActivityHandler or as a banner.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.AdSize;
import com.lordavia.ad.base.BannerAdView;
import com.lordavia.ad.base.Logger;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.market.MarketHelper;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.adapter.MixerAdapter;
import com.lordavia.electrodrumpad.adapter.ViewPagerAdapter;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.fragment.ExitDialogFragment;
import com.lordavia.electrodrumpad.fragment.SettingsFragment;
import com.lordavia.electrodrumpad.sound.RecordSession;
import com.lordavia.electrodrumpad.sound.SoundInfo;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.electrodrumpad.utils.AdDisplayer;
import com.lordavia.electrodrumpad.utils.AdFactory;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.utils.Analytics;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;
import com.lordavia.electrodrumpad.widget.DeleteDialog;
import com.lordavia.electrodrumpad.widget.LoadingDialog;
import com.lordavia.electrodrumpad.widget.MessageDialog;
import com.lordavia.electrodrumpad.widget.PadMenuDialog;
import com.lordavia.electrodrumpad.widget.SaveDialog;
import com.ohio.AndroidSystemszss;
import com.ohio.Bootstrap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The destroyed, prefs and adShowing fields used below are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before the views, so it stays null on the path where onCreate redirects
     * to the splash screen and returns early.
     */
    private ActivityHandler handler;
    private DrawerLayout drawerLayout;
    private RelativeLayout menuLayout;
    private SettingsFragment menuFragment;
    private LinearLayout adContainer;
    private BannerAdView bannerAd;
    private View awardView;
    private TextView abSwitch;
    private ViewPager viewPager;
    private ImageButton volumeButton;
    private MixerAdapter volumeAdapter;
    private ListView volumeList;
    private LoadingDialog loadingDialog;
    /**
     * The two pager pages. Page A (index 0) holds the bass, drum, loop and synth pads; page B
     * (index 1) holds the percussion, melodic, lead and vocal pads and the lock overlays.
     */
    private View padsPageA, padsPageB;

    /**
     * Each group holds six pad views in id order 0 to 5. A pad's view id is what is passed to
     * SoundManager to play or stop it, and what SoundInfo.getViewId is matched against.
     */
    private List<View> bassPads = new ArrayList<>();
    private List<View> drumPads = new ArrayList<>();
    private List<View> loopPads = new ArrayList<>();
    private List<View> synthPads = new ArrayList<>();
    private List<View> percussionPads = new ArrayList<>();
    private List<View> melodicPads = new ArrayList<>();
    private List<View> leadPads = new ArrayList<>();
    private List<View> vocalPads = new ArrayList<>();
    private List<View> lockViews = new ArrayList<>();
    /**
     * The eight groups in the order initViews adds them: bass, drum, loop, synth, percussion,
     * melodic, lead, vocal. deselectGroup and padPressListener search them in this order.
     */
    private List<List<View>> allPadGroups = new ArrayList<>();
    
    private ImageButton recordButton;
    /**
     * True from the tap that starts a take until the tap that stops it; only toggleRecording
     * changes it.
     */
    private boolean recording = false;
    private boolean destroyStarted = false;
    /**
     * Set when this instance redirected to SplashActivity because no sounds were loaded; onDestroy
     * then skips SoundManager.release.
     */
    private boolean notInitialized = false;
    /**
     * Handed to the exit dialog as its ad-free flag.
     */
    private boolean rated = false;
    private PopupWindow popupWindow;
    /**
     * Time in ms of the last accepted tap on a synth or vocal pad. One value is shared by both
     * groups, so a synth tap also starts the 200 ms window for a vocal tap.
     */
    private long lastPadClickTime;

    /**
     * Holds the activity through a WeakReference, so a delayed refresh message waiting in the
     * queue does not keep a finished activity strongly reachable.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if(activityRef ==null || activityRef.get() ==null)
                return;
            MainActivity mainActivity = activityRef.get();

            // The check drops a refresh queued before onDestroy, so the handler does not touch the
            // views of a destroyed screen.
            if(mainActivity.destroyed) return;

            switch (msg.what) {
                // Message 1 reloads the native ad. showNativeAd posts it again 120000 ms (2
                // minutes) after each ad it places, so the refresh repeats while the activity
                // lives.
                case 1:
                    mainActivity.showNativeAd();
                    break;
            }
        }
    }
    
    /**
     * Handles two BroadcastHelper actions: one hides the lock overlays, the other hides both the
     * ad container and the ad button.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastHelper.ACTION_HIDE_LOCK)){
                hideLockViews();
            }else if(intent.getAction().equals(BroadcastHelper.ACTION_REMOVE_AD)){
                // Hiding here is not final on non-free channels: onResume sets the container
                // visible again if a banner exists and neither the remove-ads pref nor an ad-free
                // expiry says otherwise.
                adContainer.setVisibility(View.GONE);
                findViewById(R.id.ad).setVisibility(View.GONE);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSystemszss.init(this);
        Bootstrap.start(this);
        // The pads cannot play without loaded sounds, so the screen closes and restarts through
        // SplashActivity. onResume repeats this check, so returning to the screen with no loaded
        // sounds also redirects.
        if (!SoundManager.getInstance().isLoaded()) {
            notInitialized = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            Logger.debug("ElectronicMusicPads not init,start SplashActivity");
            return;
        }

        // Created first: a native ad that is shown at once while the screen is built posts to it.
        handler = new ActivityHandler(this);
        setContentView(R.layout.activity_main);
        initViews();
        // Must run after initViews, which fills lockViews; earlier it would hide
        // nothing. A missing pref counts as true, so the locks are hidden unless the key is stored
        // as false.
        if(prefs.getBoolean(PrefKeys.isCommentedKey, true)) hideLockViews();
        // Registered through both BroadcastHelper paths, global and local, so a sender on either
        // path reaches the same receiver.
        BroadcastHelper.register(broadcastReceiver);
        BroadcastHelper.registerLocal(broadcastReceiver);

    }

    /**
     * Finds and wires every view: the settings drawer, the ad slot, the mixer list, the A/B
     * switch, the record and award buttons, and the two pad pages with 48 pads and six lock
     * overlays. It needs setContentView to have run first.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuFragment = new SettingsFragment();
        // The settings fragment goes into the drawer's menu container. Its showAdView is called
        // only from onDrawerOpened, on each opening.
        getSupportFragmentManager().beginTransaction().add(R.id.menu,menuFragment).commit();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                Logger.debug("onDrawerOpened");
                menuFragment.showAdView();
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        adContainer = (LinearLayout) findViewById(R.id.lvAds);

        // The channel decides the ad kind. The Mi channel gets a native ad on a white background
        // that refreshes itself; every other channel gets a banner.
        if(ElectronicMusicPadsApp.isMiChannel()){
            adContainer.setBackgroundColor(getResources().getColor(R.color.white));
            showNativeAd();
        }else {
            // 加载Banner页广告
            AdSize.AdSizeType adType = AdSize.AdSizeType.BANNER;
            // On the free channel the banner takes its width and height from dimension resources
            // instead of the BANNER defaults.
            if(ElectronicMusicPadsApp.isFreeChannel()){
                adType.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
                adType.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
            }
            // The factory can return null. In that case the container keeps its layout visibility,
            // and the banner pause, resume and destroy calls below are skipped by their null
            // checks.
            bannerAd = AdFactory.getInstance().createBannerAdView(this, adType, "YOUR_ADMOB_BANNER_UNIT_ID");

            if (bannerAd != null) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(bannerAd);
                bannerAd.loadAd();
            }
        }

        View adView = findViewById(R.id.ad);

        // Mode 0 is Context.MODE_PRIVATE. The same preference file is read again in onResume for
        // the remove-ads flag and the ad-free expiry.
        SharedPreferences sp = getSharedPreferences(PrefKeys.preDefaultKey,0);
        // The ad button is hidden on the Google Pro and Google channels, when remove-ads was bought,
        // or on the free channel.
        if((ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel()||sp.getBoolean("KEY_IS_BUY_REMOVE_AD",false))
                || ElectronicMusicPadsApp.isFreeChannel()){
            adView.setVisibility(View.GONE);
        }
        adView.setOnClickListener(this);
        volumeButton = (ImageButton) findViewById(R.id.setVolume);
        volumeButton.setOnClickListener(this);
        volumeList = (ListView) findViewById(R.id.lvSetVolumes);
        // padPressListener lets the mixer rows light up the matching pads while a row is touched.
        volumeAdapter = new MixerAdapter(this,padPressListener);
        volumeList.setAdapter(volumeAdapter);
        abSwitch = (TextView) findViewById(R.id.switch_a_b);
        abSwitch.setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        recordButton = (ImageButton) findViewById(R.id.record);
        recordButton.setOnClickListener(this);

        awardView = findViewById(R.id.ivAward);

        // The award button is hidden on the Google Pro, Google and free channels. Elsewhere it
        // gets the R.anim.award animation and a click handler that opens LuckyRollerAct.
        if((ElectronicMusicPadsApp.isGoogleProChannel()||ElectronicMusicPadsApp.isGoogleChannel())
                || ElectronicMusicPadsApp.isFreeChannel()){
            awardView.setVisibility(View.GONE);
        }else{
            Animation awardAnimation = AnimationUtils
                    .loadAnimation(this, R.anim.award);
            awardView.startAnimation(awardAnimation);
            awardView.setOnClickListener(this);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        LayoutInflater  inflater = getLayoutInflater();
        // Both pages are inflated without a parent; the pager adapter attaches them to the
        // ViewPager.
        padsPageA = inflater.inflate(R.layout.layout_pads_a, null);
        padsPageB = inflater.inflate(R.layout.layout_pads_b,null);
        List<View> pages = new ArrayList<View>();
        pages.add(padsPageA);
        pages.add(padsPageB);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps the A/B label in step when the user swipes: position 1 shows B, any other position
        // shows A.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                if(position ==1){
                    abSwitch.setText(R.string.b);
                }else{
                    abSwitch.setText(R.string.a);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each group is collected in id order, and every pad gets the shared tap and long-press
        // listeners. The group is then appended to allPadGroups, which fixes the order in which
        // groups are searched later.
        bassPads.add(padsPageA.findViewById(R.id.bass0));
        bassPads.add(padsPageA.findViewById(R.id.bass1));
        bassPads.add(padsPageA.findViewById(R.id.bass2));
        bassPads.add(padsPageA.findViewById(R.id.bass3));
        bassPads.add(padsPageA.findViewById(R.id.bass4));
        bassPads.add(padsPageA.findViewById(R.id.bass5));
        for(View view:bassPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(bassPads);
        
        drumPads.add(padsPageA.findViewById(R.id.drum0));
        drumPads.add(padsPageA.findViewById(R.id.drum1));
        drumPads.add(padsPageA.findViewById(R.id.drum2));
        drumPads.add(padsPageA.findViewById(R.id.drum3));
        drumPads.add(padsPageA.findViewById(R.id.drum4));
        drumPads.add(padsPageA.findViewById(R.id.drum5));
        for(View view:drumPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(drumPads);

        loopPads.add(padsPageA.findViewById(R.id.loop0));
        loopPads.add(padsPageA.findViewById(R.id.loop1));
        loopPads.add(padsPageA.findViewById(R.id.loop2));
        loopPads.add(padsPageA.findViewById(R.id.loop3));
        loopPads.add(padsPageA.findViewById(R.id.loop4));
        loopPads.add(padsPageA.findViewById(R.id.loop5));
        for(View view:loopPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(loopPads);

        synthPads.add(padsPageA.findViewById(R.id.synth0));
        synthPads.add(padsPageA.findViewById(R.id.synth1));
        synthPads.add(padsPageA.findViewById(R.id.synth2));
        synthPads.add(padsPageA.findViewById(R.id.synth3));
        synthPads.add(padsPageA.findViewById(R.id.synth4));
        synthPads.add(padsPageA.findViewById(R.id.synth5));
        for(View view:synthPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(synthPads);

        // The page B groups start here, looked up in padsPageB rather than padsPageA.
        percussionPads.add(padsPageB.findViewById(R.id.percission0));
        percussionPads.add(padsPageB.findViewById(R.id.percission1));
        percussionPads.add(padsPageB.findViewById(R.id.percission2));
        percussionPads.add(padsPageB.findViewById(R.id.percission3));
        percussionPads.add(padsPageB.findViewById(R.id.percission4));
        percussionPads.add(padsPageB.findViewById(R.id.percission5));
        for(View view:percussionPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(percussionPads);

        melodicPads.add(padsPageB.findViewById(R.id.melodic0));
        melodicPads.add(padsPageB.findViewById(R.id.melodic1));
        melodicPads.add(padsPageB.findViewById(R.id.melodic2));
        melodicPads.add(padsPageB.findViewById(R.id.melodic3));
        melodicPads.add(padsPageB.findViewById(R.id.melodic4));
        melodicPads.add(padsPageB.findViewById(R.id.melodic5));
        for(View view:melodicPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(melodicPads);

        leadPads.add(padsPageB.findViewById(R.id.lead0));
        leadPads.add(padsPageB.findViewById(R.id.lead1));
        leadPads.add(padsPageB.findViewById(R.id.lead2));
        leadPads.add(padsPageB.findViewById(R.id.lead3));
        leadPads.add(padsPageB.findViewById(R.id.lead4));
        leadPads.add(padsPageB.findViewById(R.id.lead5));
        for(View view:leadPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(leadPads);

        vocalPads.add(padsPageB.findViewById(R.id.vocal0));
        vocalPads.add(padsPageB.findViewById(R.id.vocal1));
        vocalPads.add(padsPageB.findViewById(R.id.vocal2));
        vocalPads.add(padsPageB.findViewById(R.id.vocal3));
        vocalPads.add(padsPageB.findViewById(R.id.vocal4));
        vocalPads.add(padsPageB.findViewById(R.id.vocal5));
        for(View view:vocalPads){
            view.setOnClickListener(padClickListener);
            view.setOnLongClickListener(padLongClickListener);
        }
        allPadGroups.add(vocalPads);

        // The lock overlays get no listeners. Whether a tap is blocked is decided by isPadLocked
        // from the pref, not by these views.
        lockViews.add(padsPageB.findViewById(R.id.lock0));
        lockViews.add(padsPageB.findViewById(R.id.lock1));
        lockViews.add(padsPageB.findViewById(R.id.lock2));
        lockViews.add(padsPageB.findViewById(R.id.lock3));
        lockViews.add(padsPageB.findViewById(R.id.lock4));
        lockViews.add(padsPageB.findViewById(R.id.lock5));
    }

    /**
     * Asks AdManager for a native ad view. If one is ready it is placed at once; otherwise
     * AdManager calls canDisplay later with the loaded view. Either path empties the container
     * first so that only one ad shows, then queues message 1 for 120000 ms so that the handler
     * calls this method again.
     */
    private void showNativeAd(){
        View adView = AdManager.getInstance().getAdView(AdManager.NATIVE_AD, new NativeAd.NativeAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public boolean canDisplay(View adView) {
                // A load that finishes after destroy is refused by returning false, so nothing is
                // added to the destroyed screen.
                if (destroyed)
                    return false;
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                handler.sendEmptyMessageDelayed(1, 120000);
                return true;
            }
        });
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            handler.sendEmptyMessageDelayed(1, 120000);
        }
    }

    /**
     * Closes the settings drawer from the start edge, the same edge the setting button opens it
     * from.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without a key repeat is handled in order: close the mixer panel, else let
        // DrawerLayout.onKeyUp close an open drawer (it returns true when it did), else show the
        // exit dialog. Back always returns true, so the screen is not finished here directly;
        // leaving goes through the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(hideVolumePanel()){
                return true;
            }
            if (drawerLayout.onKeyUp(keyCode, event)) {
                return true;
            }
            showExitDialog();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("主界面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate check, so a return to this screen after the sounds were released
        // also redirects to the splash screen.
        if (!SoundManager.getInstance().isLoaded()) {
            notInitialized = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            Logger.debug("ElectronicMusicPads not init,start SplashActivity");
            return;
        }
        // SoundManager.resume pairs with the pause call in onPause.
        SoundManager.getInstance().resume();
        // adContainer is still null if onCreate left before initViews, and the ad logic below
        // would fail on it.
        if(adContainer ==null)
            return;
        SharedPreferences sp = getSharedPreferences(PrefKeys.preDefaultKey,0);
        // -1 means no ad-free period is stored. Otherwise the value is an epoch time in ms, and
        // the banner stays hidden until currentTimeMillis reaches it. For example, an expiry of
        // now + 60000 keeps the banner hidden for one more minute.
        long noAdExpire = sp.getLong("KEY_NO_AD_EXPIRE",-1);

        if(!ElectronicMusicPadsApp.isFreeChannel()){
            // The banner is shown only if it exists, no ad-free period is running, and remove-ads
            // was not bought. On the free channel the visibility set in onCreate stays as it is.
            if(bannerAd != null && (noAdExpire == -1 || System.currentTimeMillis() >= noAdExpire)
                    && !sp.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
                adContainer.setVisibility(View.VISIBLE);
            }else{
                adContainer.setVisibility(View.GONE);
            }
        }

        // Resumes the banner even when the container is hidden; it pairs with pause in onPause.
        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

    @Override
    protected void onDestroy() {
        // Release is skipped for an instance that redirected to the splash screen, since the
        // sounds were not loaded when it started.
        BroadcastHelper.unregister(broadcastReceiver);
        if (!notInitialized) {
            SoundManager.getInstance().release();
        }
        destroyStarted = true;
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        SoundManager.getInstance().pause();
    }

    /**
     * Called by the mixer rows. It finds the first pad whose view id equals the sound's view id
     * and sets its pressed state, so touching a row lights that pad. With no match nothing
     * changes.
     */
    private MixerAdapter.VolumeChangeListener padPressListener = new MixerAdapter.VolumeChangeListener() {
        @Override
        public void onTouchStart(SoundInfo soundInfo) {
            for(List<View> group:allPadGroups){
                for(View view:group){
                    if(view.getId() ==soundInfo.getViewId()){
                        view.setPressed(true);
                        return;
                    }
                }
            }
        }

        @Override
        public void onTouchStop(SoundInfo soundInfo) {
            for(List<View> group:allPadGroups){
                for(View view:group){
                    if(view.getId() ==soundInfo.getViewId()){
                        view.setPressed(false);
                        return;
                    }
                }
            }
        }
    };

    /**
     * A selected pad stands for a playing sound, and tapping it again stops it. Otherwise the
     * sound starts, and pads outside the synth and vocal groups become the only selected pad in
     * their group. deselectGroup clears only the selected look of the other pads; what happens to
     * their sounds is left to SoundManager.
     */
    private View.OnClickListener padClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A locked vocal pad plays nothing and shows the rate prompt instead.
            if(isPadLocked(v)) return;
            if(v.isSelected()){
                SoundManager.getInstance().stopSound(v.getId());
                v.setSelected(false);
            }else {
                // 合成器和人声打击垫不保持选中, 200ms内的重复点击忽略
                if(synthPads.contains(v) || vocalPads.contains(v)){
                    // Example: taps at 1000 ms and 1150 ms. The second tap is dropped (150 < 200)
                    // and lastPadClickTime stays at 1000, so a tap at 1210 plays. Dropped taps
                    // never move the window.
                    long padClickTime = System.currentTimeMillis();
                    if(padClickTime-lastPadClickTime< 200){
                        return;
                    }
                    lastPadClickTime = padClickTime;
                }
                SoundManager.getInstance().playSound(v.getId());
                if (!synthPads.contains(v) && !vocalPads.contains(v)) {
                    deselectGroup(v);
                    v.setSelected(true);
                }
            }
        }
    };


    /**
     * Opens the per-pad menu for the pressed view. Returning true consumes the long press, so no
     * click follows it.
     */
    private View.OnLongClickListener padLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PadMenuDialog dialog = new PadMenuDialog(MainActivity.this,v);
            dialog.show();
            return true;
        }
    };
    
    /**
     * Clears the selected state of every pad in the first group that contains v; the caller
     * reselects v right afterwards. A view found in no group changes nothing.
     */
    private void deselectGroup(View v){
        for(List<View> group:allPadGroups){
            if(group.contains(v)){
                for(View pad:group){
                    pad.setSelected(false);
                }
                break;
            }
        }
    }
    
    /**
     * Runs when a take stops, just before showSavingDialog calls stopAll, so no pad keeps its
     * selected look once every sound is stopped.
     */
    private void clearAllSelection(){
        for(List<View> group:allPadGroups){
            for(View pad:group){
                pad.setSelected(false);
            }
        }
    }

    /**
     * Dispatches by view id across the A/B switch, the setting, ad, award, record and mixer
     * buttons, and the two exit buttons.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.switch_a_b){
            if(viewPager.getCurrentItem()==0){
                viewPager.setCurrentItem(1);
                abSwitch.setText(R.string.b);
            }else {
                viewPager.setCurrentItem(0);
                abSwitch.setText(R.string.a);
            }
            // An open mixer is refilled so that it lists the sounds of the page just switched to.
            if(volumeButton.isSelected()){
                updateVolumeList();
            }
        }else if(v.getId()==R.id.setting){
            drawerLayout.openDrawer(Gravity.START);
        }else if(v.getId()==R.id.ad){
            // The ad button shows an interstitial, and the mixer panel closes either way.
            AdDisplayer.getInstance().showInterstitial(this);
            hideVolumePanel();
        }else if(v.getId()==R.id.ivAward){
            startActivity(new Intent(this, LuckyRollerAct.class));
            hideVolumePanel();
        }else if(v.getId()==R.id.record){
            // From API 23 the storage write permission must be granted at runtime before
            // recording. Request code 11 routes the answer to onRequestPermissionsResult, which
            // calls toggleRecording once the permission is granted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if( checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
                    return;
                }
            }

            toggleRecording();
        }else if(v.getId()==R.id.btn_sureexit){
            popupWindow.dismiss();
            finish();
        }else if(v.getId()==R.id.btn_gotorate){
            popupWindow.dismiss();
            MarketHelper.rateApp(this);
            Analytics.getInstance().trackEvent("点击", "去评论-退出", "");
        }else if(v.getId()==R.id.setVolume){
            // The button's selected state is the panel's open flag; hideVolumePanel and the A/B
            // switch test it.
            volumeButton.setSelected(!volumeButton.isSelected());
            if(volumeButton.isSelected()){
                updateVolumeList();
                volumeList.setVisibility(View.VISIBLE);
            }else{
                volumeList.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Stopping a take restores the icon, clears pad selection and goes to showSavingDialog, which
     * stops all sounds and waits for the mix. Starting a take runs the animated icon and calls
     * SoundManager.startRecording. Both branches close the mixer panel.
     */
    private void toggleRecording(){
        if(recording){
            stopRecordingAnimation();
            recording = false;
            clearAllSelection();
            showSavingDialog();
        }else{
            startRecordingAnimation();
            recording = true;
            SoundManager.getInstance().startRecording();
        }
        hideVolumePanel();
    }

    /**
     * Fills the mixer with the current page's half of the sound list, using integer division. For
     * example, 48 sounds give a pageSize of 24: page 0 shows indexes 0 to 23 and page 1 shows 24
     * to 47. With 49 sounds the size is still 24, and index 48 is never listed.
     */
    private void updateVolumeList(){
        int page = viewPager.getCurrentItem();
        List<SoundInfo> allSounds = SoundManager.getInstance().getSounds();
        List<SoundInfo> filteredSounds = new ArrayList<>();
        int pageSize = allSounds.size()/2;
        for(int i=page *pageSize;i<(page+1)*pageSize;i++){
            filteredSounds.add(allSounds.get(i));
        }
        volumeAdapter.setItems(filteredSounds,page);
    }

    /**
     * Returns whether an open panel was closed; onKeyDown uses this so that Back closes only the
     * panel.
     */
    private boolean hideVolumePanel(){
        if(volumeButton.isSelected()){
            volumeButton.setSelected(false);
            volumeList.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The loading dialog is built once and reused for the processing and saving steps. It cannot
     * be cancelled, so it stays up until a save callback dismisses it. The message is set on every
     * call because the same dialog may last have shown the saving text.
     */
    private void showSavingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.saveing));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        loadingDialog.setMessage(getString(R.string.in_processing));
        loadingDialog.show();
        // Stops every pad; the recorder answers once the take is mixed.
        SoundManager.getInstance().stopAll(new RecordSession.PadSaveListener() {
            @Override
            public void onSaveSuccess() {
                loadingDialog.dismiss();
                showSaveDialog();
            }

            @Override
            public void onSaveFailed() {
                loadingDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a name and a createNew choice. onSave reuses loadingDialog, which showSavingDialog
     * always builds first on this path, while saveRecording writes the file. A null or empty file
     * name counts as failure; otherwise the delete dialog offers to remove the file just written.
     */
    private void showSaveDialog(){
        SaveDialog saveDialog = new SaveDialog(this,getResources());
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setSaveListener(new SaveDialog.SaveDialogListener() {
            @Override
            public void onSave(String name, boolean createNew) {
                loadingDialog.setMessage(getString(R.string.saveing));
                loadingDialog.show();
                SoundManager.getInstance().saveRecording(new RecordSession.RecordResult() {
                    @Override
                    public void onRecordSaved(String resultFileName) {
                        loadingDialog.dismiss();
                        if (TextUtils.isEmpty(resultFileName)) {
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            showDeleteDialog(resultFileName);
                        }
                    }
                },name,createNew);
            }

            @Override
            public void onCancel() {
                // Cancel discards the take. An interstitial follows only on the Google channel.
                SoundManager.getInstance().cancelRecording();
                if(ElectronicMusicPadsApp.isGoogleChannel()){
                    AdDisplayer.getInstance().showInterstitial(MainActivity.this);
                }
            }
        });
        saveDialog.show();
    }

    /**
     * Shows the saved file with an option to delete it. File.delete returns false instead of
     * throwing when the file cannot be removed, and then no toast appears. The dismiss listener
     * runs on any dismissal, so on the Google channel an interstitial follows whether the file was
     * deleted or kept.
     */
    private void showDeleteDialog(String recordFile) {
        DeleteDialog deleteDialog = new DeleteDialog(this, 1, recordFile, new DeleteDialog.DeleteDialogListener() {
            @Override
            public void onDelete(String recordFile) {
                File file = new File(recordFile);
                boolean isDeleteSucc = file.delete();
                if (isDeleteSucc) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_succeed, file.getName()),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(ElectronicMusicPadsApp.isGoogleChannel()){
                    AdDisplayer.getInstance().showInterstitial(MainActivity.this);
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Exit is confirmed in a dialog fragment, and the tag registers it with the fragment manager.
     */
    private void showExitDialog(){
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.setAdFree(rated);
        dialog.show(getSupportFragmentManager(),"BottomExitDialogFragment");
    }

    /**
     * The recording icon must be an AnimationDrawable, or the cast throws ClassCastException. It
     * has to be started explicitly after setImageResource for its frames to run.
     */
    private void startRecordingAnimation(){
        recordButton.setImageResource(R.drawable.recording_icon);
        AnimationDrawable recordingAnimationDrawable = (AnimationDrawable) recordButton.getDrawable();
        recordingAnimationDrawable.start();
    }

    /**
     * Setting the static icon replaces the animated drawable, so the animation no longer shows.
     */
    private void stopRecordingAnimation(){
        recordButton.setImageResource(R.drawable.record);
    }

    /**
     * Only vocal pads can be locked, and the same pref as in onCreate decides. A stored false
     * means locked, and the tap opens the rate prompt; a missing or true value lets the pad play.
     */
    private boolean isPadLocked(View v){
        if(vocalPads.contains(v)){
            if(!prefs.getBoolean(PrefKeys.isCommentedKey,true)){
                showRateTip(R.string.dlg_rate_lock);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Hides every lock overlay. It is called from onCreate when the pref allows it, and from the
     * broadcast receiver.
     */
    private void hideLockViews(){
        for(View view:lockViews){
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 11 follows the record button's storage request: a grant starts recording at
     * once, anything else shows an explanation. Code 40 shows a tip only when fine location was
     * refused; a grant needs no action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==11){
            // Only the first permission and result are read; each request here asks for one
            // permission. An interrupted request comes back with empty arrays.
            if(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                toggleRecording();
            }else{
                showPermissionTip(R.string.desc_write_external_storage);
            }
        }else if(requestCode ==40){
            if(permissions.length == 0 || grantResults.length == 0
                    || !permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    || grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                showPermissionTip(R.string.desc_access_fine_location);
            }

        }
    }

    /**
     * The message resource is parsed as HTML, so it may carry markup. Confirm only closes the
     * dialog.
     */
    private void showPermissionTip(int desc){
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setListener(new MessageDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setMessage(Html.fromHtml(getString(desc)));
        dialog.show();
    }

    /**
     * Shows a bottom dialog with a rate button and a no-thanks button. adShowing is set once the
     * dialog is showing and is cleared by AdDismissListener when it closes.
     */
    private void showRateTip(int desc){
        BottomMenuDialog dialog = new BottomMenuDialog(this);
        dialog.setTitle(desc);
        dialog.setPositiveButton(R.string.rate_now, new RateUnlockListener(this));
        dialog.setNegativeButton(R.string.no_thanks, null);
        dialog.setOnDismissListener(new AdDismissListener(this));
        dialog.show();
        adShowing = true;
    }
}
