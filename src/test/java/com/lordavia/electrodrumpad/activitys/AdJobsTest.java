/*
 * Robolectric tests of where and when ads appear: the splash placeholder, the interstitial on
 * return from the background, ad rows in the audio list, list banners, and the remove-ad and
 * no-ad-period switches. Activities are wrapped with kept, and destroyAll runs after each test. Ad
 * serving follows KEY_IS_BUY_REMOVE_AD and KEY_NO_AD_EXPIRE in the default preferences file, which
 * the tests write directly. Background work such as sound loading and list loading is awaited by
 * loops that alternate short real sleeps with main-looper idles.
 */
package com.lordavia.electrodrumpad.activitys;

import static com.lordavia.electrodrumpad.activitys.Screens.kept;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.BannerAdView;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.adapter.AudioAdapter;
import com.lordavia.electrodrumpad.sound.AudioFiles;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.electrodrumpad.utils.AdDisplayer;
import com.lordavia.electrodrumpad.utils.AdManager;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * JUnit creates a new test instance for each test, so this field is read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyScreens() {
        // Ends the activities registered through kept, so none stays alive into the next test.
        Screens.destroyAll();
    }

    @Test
    public void splashShowsPlaceholderAdWithCountdownAndSkipOpensPads() throws Exception {
        // The shimmer's frames would move the clock on through the countdown.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start and resume; the idle after it lets posted work fill the
        // placeholder.
        SplashActivity splash = kept(Robolectric.buildActivity(SplashActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup ad = splash.findViewById(R.id.fl_adplaceholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // label() returns the first text found in the view tree, which here must be the
        // placeholder's "Ad".
        assertEquals("Ad", label(ad));
        TextView count = splash.findViewById(R.id.tv_count_time);
        // The countdown reads 10 seconds, which shows that no time has passed yet.
        assertEquals(splash.getString(R.string.skip_time, 10L), count.getText().toString());
        // The sounds load on the app executor.
        View loading = splash.findViewById(R.id.loading_ll);
        // Waits for up to 400 x 25 ms = 10 s of real time. The loop does not assert, so a load
        // that never ends still reaches the skip.
        for (int i = 0; i < 400 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        splash.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromBackgroundShowsInterstitialWhoseClosesOfferRemoveAds() {
        // Sounds are set up before the pad screen is built.
        SoundManager.getInstance().init(app);
        ActivityController<MainActivity> pads = kept(Robolectric.buildActivity(MainActivity.class)).setup();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.example.home", "com.example.home.Home");
        // The only running task has another package's activity on top, so the app looks as if it
        // is in the background when it resumes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        // BaseActivity lets the first return after the start go by (firstResume).
        backAndForth(pads);
        Dialog ad = backAndForth(pads);
        assertTrue(ad.isShowing());
        assertEquals("Ad", label((ViewGroup) ad.getWindow().getDecorView()));
        ad.findViewById(R.id.ad_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ad.isShowing());
        // Closing the first interstitial opens no new dialog, so the latest dialog is still the
        // ad.
        assertEquals(ad, ShadowDialog.getLatestDialog());
        // The next close is the third on showRemoveAdRateTip's count (which starts at 2).
        backAndForth(pads).findViewById(R.id.ad_close).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The third close brings up the tip, shown as a BottomMenuDialog.
        assertTrue(tip instanceof BottomMenuDialog && tip.isShowing());
    }

    @Test
    public void audioListHoldsAnAdAfterTheFirstTakeAndLoadsTheRestOnScroll() throws Exception {
        // Mounted storage and read permission let the list see the audio directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = AudioFiles.getAudiosDir(app);
        for (int i = 0; i < 15; i++) {
            File take = new File(dir, "take" + i + ".wav");
            assertTrue(take.createNewFile());
            // Each take's time is 1e8 ms x (i + 1), so take14 is the newest and must head the
            // list.
            take.setLastModified(100000000L * (i + 1));
        }
        AudioListActivity list = kept(Robolectric.buildActivity(AudioListActivity.class)).setup().visible().get();
        RecyclerView view = list.findViewById(R.id.audioListView);
        AudioAdapter adapter = (AudioAdapter) view.getAdapter();
        // Waits up to 10 s of real time for the first page.
        for (int i = 0; i < 400 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals("take14.wav", adapter.getItem(0).getName());
        assertNull(adapter.getItem(1));
        // The first page holds 13 rows: take14, an ad row at position 1, and 11 more takes, which
        // makes 12 takes and 1 ad.
        assertEquals(13, adapter.getItemCount());
        view.scrollToPosition(12);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // Scrolling to the last loaded row loads the rest. 17 rows = all 15 takes + 2 ad rows, the
        // second ad at position 13.
        assertEquals(17, adapter.getItemCount());
        assertNull(adapter.getItem(13));
    }

    @Test
    public void audioAndVideoListsShowTheirBannerUntilRemoveAdIsBought() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bannerShowsUntilRemoveAdIsBought(AudioListActivity.class);
        bannerShowsUntilRemoveAdIsBought(VideoListActivity.class);
    }

    private <T extends Activity> void bannerShowsUntilRemoveAdIsBought(Class<T> list) {
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the screen built next reads false.
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", false).commit();
        ActivityController<T> screen = kept(Robolectric.buildActivity(list)).setup();
        ViewGroup banner = screen.get().findViewById(R.id.lvAds);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        // The pause and resume make the screen read the preference again; with remove-ad bought,
        // the banner container is hidden.
        screen.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noAdIsServedWithRemoveAdBoughtOrInANoAdPeriod() {
        Activity activity = kept(Robolectric.buildActivity(Activity.class)).setup().get();
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
        // apply() changes the in-memory values at once, so served() sees them without waiting for
        // the disk write.
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).apply();
        assertFalse(served(activity));
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", false)
                .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + 60000).apply();
        assertFalse(served(activity));
        // An expiry 1 ms in the past ends the period, so both ads must come again.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() - 1).apply();
        assertTrue(served(activity));
    }

    /** Asks for a native and an interstitial ad; both or neither must come. */
    private boolean served(Activity activity) {
        // A one-element array so the anonymous listener can report the offer.
        final boolean[] nativeAd = {false};
        AdManager.getInstance().getAdView(AdManager.AD_PLACEMENT_EXIT, new NativeAd.NativeAdListener() {
            @Override
            public boolean canDisplay(View view) {
                nativeAd[0] = true;
                return true;
            }

            @Override
            public void onAdLoaded() {
            }
        });
        AdDisplayer.getInstance().showInterstitial(activity);
        shadowOf(getMainLooper()).idle();
        // The interstitial appears as a dialog once the looper has run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean interstitial = dialog != null && dialog.isShowing();
        // Dismissing it means a later call that opens no dialog finds the latest dialog not
        // showing.
        if (interstitial) dialog.dismiss();
        // A native offer without an interstitial, or the reverse, fails the test.
        assertEquals(nativeAd[0], interstitial);
        return interstitial;
    }

    private static Dialog backAndForth(ActivityController<MainActivity> pads) {
        // A full stop and restart, the lifecycle an activity goes through when the user returns
        // from another app.
        pads.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the placeholder's first label found under the view. */
    private static String label(View view) {
        // Depth-first: a TextView ends the search. A group returns the first non-null result among
        // its children, and anything else gives null.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = label(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
