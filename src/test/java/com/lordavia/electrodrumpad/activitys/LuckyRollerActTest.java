/*
 * Robolectric tests drive LuckyRollerAct, the prize wheel. They check that its slot titles follow
 * the rewards registered in the RewardManager singleton, that its light blinks and stops once the
 * screen is destroyed, and that a spin lands the drawn slot at the top and shows the dialog for
 * each prize kind. Each prize test first registers a three-slot wheel through onlyPrize, then taps
 * the pointer through spin, which steps the main looper until a new dialog appears. Results are
 * read back from that dialog and from the default SharedPreferences that the reward code writes
 * to.
 */
package com.lordavia.electrodrumpad.activitys;

import static com.lordavia.electrodrumpad.activitys.Screens.kept;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.ad.base.lottery.RewardManager;
import com.lordavia.ad.base.reward.AppListReward;
import com.lordavia.ad.base.reward.AppReward;
import com.lordavia.ad.base.reward.CouponReward;
import com.lordavia.ad.base.reward.NoAdReward;
import com.lordavia.ad.base.reward.Reward;
import com.lordavia.ad.base.reward.ThankYouReward;
import com.lordavia.coupon.CouponServer;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.sound.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuckyRollerActTest {
    private Application app;
    /**
     * Opened under PrefKeys.preDefaultKey, the same name onlyPrize hands to RewardManager.setup,
     * so keys the rewards write, such as KEY_COUPON_CODE and KEY_NO_AD_EXPIRE, are read back from
     * here.
     */
    private SharedPreferences prefs;

    @After
    public void destroyScreens() {
        // Screens opened through kept are cleared after every test, so a wheel or MainActivity
        // from one test does not keep running into the next.
        Screens.destroyAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PrefKeys.preDefaultKey, 0);
    }

    /** Opens the wheel as the award button does. */
    private LuckyRollerAct open() {
        // setup() takes the activity through create, start and resume, so the wheel is laid out
        // and clickable when returned.
        return kept(Robolectric.buildActivity(LuckyRollerAct.class, new Intent(app, LuckyRollerAct.class))).setup().get();
    }

    /** Registers three slots whose draw can only give the second one, holding the prize. */
    private void onlyPrize(Reward prize, String couponUrl) {
        // The two ThankYouReward fillers are built with 0 as their last argument, while each test
        // builds its prize with 1. couponUrl is null except in the coupon test, and the coupon
        // code is stored under KEY_COUPON_CODE.
        RewardManager.getInstance().setup(app, PrefKeys.preDefaultKey, "KEY_COUPON_CODE", couponUrl, Arrays.asList(
                new ThankYouReward(0, R.string.label_thank_you_in, 0), prize, new ThankYouReward(0, R.string.label_thank_you_in, 0)));
    }

    /** Taps the pointer and waits for the spin to end and the next dialog to show. */
    private AlertDialog spin(LuckyRollerAct act) throws InterruptedException {
        // The dialog already showing is remembered so that only a newly created one counts as the
        // spin's result.
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.point).performClick();
        // Polls at most 250 rounds. Each round advances the looper clock by 100 ms and sleeps 20
        // ms of real time, which allows up to 25 s of looper time and about 5 s of wall time
        // before giving up.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails here, not on a later cast, if no new dialog appeared within the polling budget.
        assertTrue("no prize shown", ShadowDialog.getLatestDialog() != before);
        // Every prize dialog in these tests is treated as an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message view that AlertDialog fills from its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wheelHoldsOneTitlePerRegisteredPrize() {
        ViewGroup wheel = (ViewGroup) open().findViewById(R.id.main_wheel);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            // Only TextView children are collected, so any other child of the wheel is ignored.
            if (child instanceof TextView) {
                titles.add(((TextView) child).getText().toString());
            }
        }
        List<String> expected = new ArrayList<>();
        // Expected titles keep RewardManager's order, so the test also checks that the slots are
        // laid out in that order.
        for (Reward reward : RewardManager.getInstance().getRewards()) {
            expected.add(reward.getTitle(app));
        }
        // This test calls no onlyPrize, so it expects six rewards to be registered already.
        assertEquals(6, expected.size());
        assertEquals(expected, titles);
    }

    @Test
    public void lightBlinksWhileTheWheelIsShownAndStopsWithIt() throws Exception {
        // This activity is not passed to kept, because the test destroys it itself below.
        ActivityController<LuckyRollerAct> wheel = Robolectric.buildActivity(LuckyRollerAct.class, new Intent(app, LuckyRollerAct.class)).setup();
        View light = wheel.get().findViewById(R.id.light);
        // Waits up to 100 rounds of 20 ms for the light to turn invisible, proving that at least
        // one blink happened.
        for (int i = 0; i < 100 && light.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, light.getVisibility());
        // Full teardown, so whatever drives the blink must be stopped by one of these lifecycle
        // steps.
        wheel.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
        // After more than a second of real time, an idle main looper means no blink was scheduled
        // after destroy.
        Thread.sleep(1100);
        assertTrue("the light still ticks", shadowOf(getMainLooper()).isIdle());
    }

    @Test
    public void spinEndsWithTheDrawnSlotAtTheTopAndShowsItsPrize() throws Exception {
        // The only drawable slot is a thank-you prize, so its dialog must show reward_thank_you.
        onlyPrize(new ThankYouReward(0, R.string.label_thank_you_in, 1), null);
        LuckyRollerAct act = open();
        AlertDialog dialog = spin(act);
        assertEquals(app.getString(R.string.reward_thank_you), message(dialog));

        Animation spin = act.findViewById(R.id.main_wheel).getAnimation();
        Transformation end = new Transformation();
        // Evaluating the animation at start plus duration yields its final frame, where the wheel
        // comes to rest.
        spin.getTransformation(spin.getStartTime() + spin.getDuration(), end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // For a pure rotation, MSKEW_Y holds the sine and MSCALE_X the cosine, so atan2 gives the
        // angle in the range -180 to 180. For example, a turn of -120 gives 120 + (-120) = 0, and
        // a turn of 240 gives 360, which IEEEremainder also maps to 0.
        double rotation = Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        // slot 1 of 3 sits at 120 degrees; the wheel's turn brings it to the top (0 degrees)
        assertEquals(0, Math.IEEEremainder(120 + rotation, 360), 0.01);
    }

    @Test
    public void noAdPrizeHidesTheBannerUntilItsExpiryPasses() throws Exception {
        // SoundManager is initialised before MainActivity is built later in this test.
        SoundManager.getInstance().init(app);
        NoAdReward day = new NoAdReward(0, R.string.label_no_ad_one_day, 1);
        // One day in milliseconds, 24 × 60 × 60 × 1000.
        day.setDurationMillis(86400000L);
        onlyPrize(day, null);
        long start = System.currentTimeMillis();
        spin(open());
        // The default of -1 fails the range check below if the prize wrote no expiry.
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // The expiry must fall between start plus one day and now plus one day, so it is counted
        // from the moment of the draw.
        assertTrue(expire >= start + 86400000L && expire <= System.currentTimeMillis() + 86400000L);

        ActivityController<MainActivity> main = kept(Robolectric.buildActivity(MainActivity.class)).setup();
        View banner = main.get().findViewById(R.id.lvAds);
        assertEquals(View.GONE, banner.getVisibility());
        // Moving the expiry 1 ms into the past and then pausing and resuming shows that
        // MainActivity re-reads it on resume and shows the banner again.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() - 1).commit();
        main.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void couponShowsFetchedCodeKeepsItAndReportsAnUnreachableServer() throws Exception {
        CouponServer server = new CouponServer();
        // start() returns the address the coupon prize fetches from.
        onlyPrize(new CouponReward(0, R.string.label_free_coupon, 1), server.start());
        LuckyRollerAct act = open();
        AlertDialog first = spin(act);
        String code = prefs.getString("KEY_COUPON_CODE", null);
        assertNotNull(code);
        // The dialog shows the stored code formatted into reward_coupon_code.
        assertEquals(app.getString(R.string.reward_coupon_code, code), message(first));

        server.stop();
        // With the server stopped, a second win still shows the same message, so the kept code is
        // reused rather than fetched again.
        assertEquals(message(first), message(spin(act)));

        prefs.edit().remove("KEY_COUPON_CODE").commit();
        // With neither a stored code nor a reachable server, the failure text is shown and no code
        // is stored.
        assertEquals(app.getString(R.string.reward_coupon_failed), message(spin(act)));
        assertFalse(prefs.contains("KEY_COUPON_CODE"));
    }

    @Test
    public void appPrizeButtonOpensTheStorePageOfItsPackage() throws Exception {
        // The app prize sits inside an AppListReward, and that list is the slot that can be drawn.
        AppReward app1 = new AppReward(0, R.string.app_name_quick_toucher, 0);
        app1.setNameRes(R.string.app_name_quick_toucher);
        app1.setDescRes(R.string.app_desc_quick_toucher);
        app1.setPackageName("lordavia.com.quicktoucher");
        AppListReward list = new AppListReward(0, R.string.label_thank_you_in, 1);
        list.addAppReward(app1);
        onlyPrize(list, null);
        LuckyRollerAct act = open();
        AlertDialog dialog = spin(act);
        // The dialog's message is the nested app's description, not the list's label.
        assertEquals(app.getString(R.string.app_desc_quick_toucher), message(dialog));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the start posted by the button, so it can be read from the shadow.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(act).getNextStartedActivity();
        // The started intent's data is the store details address whose id parameter is the package
        // set on app1.
        assertEquals("https://play.google.com/store/apps/details?id=lordavia.com.quicktoucher", store.getDataString());
    }
}
