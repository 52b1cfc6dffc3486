/*
 * Exercises the main pad screen's settings drawer and the app's background detection under
 * Robolectric. Each test builds screens through launch, which hands them to Screens so tearDown
 * destroys them. The main looper is paused, so helpers call idle to run posted work and broadcasts
 * before each assertion. setUp resets the rating flag so every test starts as a user who has not
 * rated. The drawer tests click entries and pop the intent each click started. The last two tests
 * feed ActivityManager task and process lists, or a null list through ShadowNoTasks, and read
 * wasInBackground after a stop.
 */
package com.lordavia.electrodrumpad.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.electrodrumpad.util.BroadcastHelper;
import com.lordavia.electrodrumpad.widget.BottomMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    /**
     * Store page prefix; several expectations append a package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private ElectronicMusicPadsApp app;
    private SharedPreferences prefs;

    /** Host without a task list, as when getRunningTasks is refused. */
    @Implements(ActivityManager.class)
    public static class ShadowNoTasks extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
            // A null task list is the case the counting test covers: the app must decide without
            // knowing what is on top.
            return null;
        }
    }

    @Before
    public void setUp() {
        app = (ElectronicMusicPadsApp) RuntimeEnvironment.getApplication();
        // SoundManager is one shared instance, initialised against this test's application before
        // any screen is launched.
        SoundManager.getInstance().init(app);
        prefs = app.getSharedPreferences(PrefKeys.preDefaultKey, 0);
        // commit writes synchronously, so the flag is already false when start() builds the screen
        // and reads preferences.
        prefs.edit().putBoolean(PrefKeys.isCommentedKey, false).commit();
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward by millis and runs everything that falls
        // due; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Screens are destroyed after each test, so none stays registered for later broadcasts. */
    private <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // setup runs create, start and resume; idle(0) then runs messages those callbacks posted,
        // so the returned screen is settled.
        ActivityController<T> controller = Screens.kept(Robolectric.buildActivity(type).setup());
        idle(0);
        return controller;
    }

    private MainActivity start() {
        return launch(MainActivity.class).get();
    }

    @After
    public void tearDown() {
        Screens.destroyAll();
    }

    private static View menu(Activity activity, int id) {
        return activity.findViewById(R.id.menu).findViewById(id);
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        idle(0);
        // getNextStartedActivity pops the oldest started intent, so each click consumes exactly
        // the one intent it produced, or gets null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void back(MainActivity activity) {
        // onKeyDown is called directly rather than dispatched through the window; the idle lets
        // any drawer or dialog work it posts run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private static View button(Dialog dialog, int index) {
        // A BottomMenuDialog's buttons are the children of bottom_menu; the tests use index 1, the
        // second button, to reach the store.
        return ((ViewGroup) dialog.findViewById(R.id.bottom_menu)).getChildAt(index);
    }

    /** Robolectric draws no frames: run the drawer's slide the way drawing would. */
    private static void frames(View drawer) {
        // Forty steps of 20 ms give 800 ms of looper time, and computeScroll before each step
        // advances the drawer's scroller as a drawn frame would.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            idle(20);
        }
    }

    @Test
    public void settingsButtonOpensDrawerBackClosesItThenExitSheetExits() {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.setting).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back closes it instead of leaving the screen.
        back(activity);
        frames(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        // With the drawer closed, back shows the exit sheet, which is looked up by its fragment
        // tag.
        back(activity);
        Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BottomExitDialogFragment")).getDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_sure).getVisibility());
        // On this sheet btn_cancel is expected to finish the activity, while btn_sure is only
        // checked to be visible.
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerEntriesStartTheirScreensAndIntents() {
        MainActivity activity = start();
        // Entries are clicked one at a time, so each popped intent pairs with the entry just
        // clicked.
        assertEquals(AudioListActivity.class.getName(), click(activity, menu(activity, R.id.tv_audios)).getComponent().getClassName());
        assertEquals(VideoListActivity.class.getName(), click(activity, menu(activity, R.id.tv_videos)).getComponent().getClassName());
        // The feedback entry sends a mailto intent whose text starts with the device's Android
        // version line.
        Intent mail = click(activity, menu(activity, R.id.tv_advice_problem));
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("ANDROID_VERSION="));
        assertTrue(click(activity, menu(activity, R.id.tv_shareapp)).getStringExtra(Intent.EXTRA_TEXT).contains(STORE + app.getPackageName()));
        assertEquals("https://play.google.com/store/search?q=pub:Sample Developer", click(activity, menu(activity, R.id.tv_moreapp)).getDataString());
        assertEquals("http://app-website.example/", click(activity, menu(activity, R.id.tv_protips)).getDataString());
        assertEquals("vnd.youtube:0SyhB6_63Wg", click(activity, menu(activity, R.id.ivHelp)).getDataString());

        // Get-pro opens a dialog instead of starting a screen; its second button opens the pro
        // package's store page and dismisses the dialog.
        menu(activity, R.id.tv_getpro).performClick();
        Dialog pro = ShadowDialog.getLatestDialog();
        assertEquals(STORE + "com.lordavia.electrodrumpad.pro", click(activity, button(pro, 1)).getDataString());
        assertFalse(pro.isShowing());

        // lock0 is visible before rating; the comment entry opens this app's store page, sets
        // isCommentedKey to true and hides the lock.
        View lock = activity.findViewById(R.id.lock0);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(STORE + app.getPackageName(), click(activity, menu(activity, R.id.tv_comment)).getDataString());
        assertTrue(prefs.getBoolean(PrefKeys.isCommentedKey, false));
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void drawerHidesChannelEntriesAndMarksPurchases() {
        // The remove-logo purchase is stored before start so the drawer is built already knowing
        // it.
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_LOGO", true).commit();
        MainActivity activity = start();
        for (int id : new int[]{R.id.ad, R.id.ivAward, R.id.ivHelp, R.id.ll_buy, R.id.tv_getpro, R.id.tv_protips}) {
            assertEquals(View.GONE, menu(activity, id).getVisibility());
        }
        for (int id : new int[]{R.id.tv_audios, R.id.tv_videos, R.id.tv_comment, R.id.tv_moreapp, R.id.tv_shareapp, R.id.tv_advice_problem}) {
            assertEquals(View.VISIBLE, menu(activity, id).getVisibility());
        }
        TextView logo = (TextView) menu(activity, R.id.tvBuyRemoveLogo);
        TextView ad = (TextView) menu(activity, R.id.tvBuyRemoveAd);
        String purchased = activity.getString(R.string.mall_purchased);
        assertEquals(purchased, logo.getText().toString());
        // The bought logo row shows the purchased label, and neither it nor the tv_removeLogo
        // entry accepts clicks; the remove-ad row stays clickable and unbought.
        assertFalse(logo.isClickable() || menu(activity, R.id.tv_removeLogo).isClickable());
        assertTrue(ad.isClickable() && !purchased.equals(ad.getText().toString()));
    }

    @Test
    public void removeAdBroadcastReachesPadScreenAndDrawer() {
        MainActivity activity = start();
        View banner = activity.findViewById(R.id.lvAds);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // idle(0) delivers the broadcast to this live screen: the banner hides and the drawer's ad
        // row turns into an unclickable purchased label.
        BroadcastHelper.sendRemoveAd();
        idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        TextView ad = (TextView) menu(activity, R.id.tvBuyRemoveAd);
        assertEquals(activity.getString(R.string.mall_purchased), ad.getText().toString());
        assertFalse(ad.isClickable());
    }

    /**
     * Keeps only BottomMenuDialog instances among the dialogs shown so far, so the rating sheet is
     * counted apart from any other dialog.
     */
    private static List<Dialog> rateDialogs() {
        List<Dialog> sheets = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomMenuDialog) sheets.add(dialog);
        }
        return sheets;
    }

    @Test
    public void unratedUserIsAskedToRateEveryThirdReturnAndRateOpensStore() {
        ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity activity = controller.get();
        // Expected per return: after the first, remainNoCommentCountKey reads 3 and no sheet is
        // shown; after the second it reads 1 and one sheet appears; the user rates in that pass,
        // so the third return leaves 1 and adds no sheet.
        int[] counts = {3, 1, 1};
        int[] dialogs = {0, 1, 1};
        for (int i = 0; i < 3; i++) {
            // Marking the app backgrounded and then pausing and resuming simulates a return to the
            // app; the 1000 ms idle gives delayed posts time to run.
            app.markInBackground();
            controller.pause().resume();
            idle(1000);
            assertEquals(counts[i], prefs.getInt(PrefKeys.remainNoCommentCountKey, 0));
            assertEquals(dialogs[i], rateDialogs().size());
            if (i != 1) continue;
            Dialog rate = rateDialogs().get(0);
            assertTrue(rate.isShowing() && activity.adShowing);
            while (shadowOf(activity).getNextStartedActivity() != null) ;
            assertEquals(STORE + app.getPackageName(), click(activity, button(rate, 1)).getDataString());
            // Rating dismisses the sheet and clears adShowing, which was set while the sheet was
            // up.
            assertFalse(rate.isShowing() || activity.adShowing);
        }
    }

    /**
     * Builds a task whose top activity is in the given package; the tests change only the package.
     */
    private static ActivityManager.RunningTaskInfo top(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Top");
        return task;
    }

    @Test
    public void stopCountsAsBackgroundWhenAnotherAppIsOnTop() {
        ActivityController<BaseActivity> controller = launch(BaseActivity.class);
        ShadowActivityManager tasks = shadowOf(app.getSystemService(ActivityManager.class));
        // With the app's own package on top, a stop is not treated as backgrounding.
        tasks.setTasks(Collections.singletonList(top(app.getPackageName())));
        controller.pause().stop();
        assertFalse(app.wasInBackground());
        controller.restart().start().resume();
        // With another package on top, the same stop counts as background.
        tasks.setTasks(Collections.singletonList(top("com.other.app")));
        controller.pause().stop();
        assertTrue(app.wasInBackground());
        // Newer platforms list only the app's own task; its process is cached behind another app.
        controller.restart().start().resume();
        // Coming back to the foreground clears the flag.
        assertFalse(app.wasInBackground());
        tasks.setTasks(Collections.singletonList(top(app.getPackageName())));
        // The task list again shows the app on top, but its own process reports IMPORTANCE_CACHED,
        // so the stop still counts as background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        tasks.setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        assertTrue(app.wasInBackground());
    }

    @Test
    @Config(shadows = ShadowNoTasks.class)
    public void withoutTaskListEveryEleventhStopCountsAsBackground() {
        ActivityController<BaseActivity> controller = launch(BaseActivity.class);
        // With no task list, stops are counted against backgroundCheckLimit: starting at limit-1,
        // the first stop only raises the count to the limit; the next stop reports background and
        // resets the count to 0.
        ElectronicMusicPadsApp.backgroundCheckCount = ElectronicMusicPadsApp.backgroundCheckLimit - 1;
        controller.pause().stop();
        assertFalse(app.wasInBackground());
        assertEquals(ElectronicMusicPadsApp.backgroundCheckLimit, ElectronicMusicPadsApp.backgroundCheckCount);
        controller.restart().start().resume().pause().stop();
        assertTrue(app.wasInBackground());
        assertEquals(0, ElectronicMusicPadsApp.backgroundCheckCount);
    }
}
