/*
 * Robolectric tests drive buying remove-ads and remove-logo through StandInStore, whose state is
 * reset before each test and then set to own an item, to approve the next purchase with a given
 * payload, or left failing by default. A purchase is started either from the remove-ad offer or
 * from a row of the settings drawer. Results are checked through the latest toast and the
 * KEY_IS_BUY_REMOVE_AD and KEY_IS_BUY_REMOVE_LOGO prefs, and for a good purchase also through the
 * drawer label and the ad view of an already-open AudioListActivity. The splash tests check that
 * an inventory query rewrites both prefs and its timestamp, and that it is skipped when the last
 * query is under a day old.
 */
package com.lordavia.electrodrumpad.activitys;

import static com.lordavia.electrodrumpad.activitys.Screens.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.BuyFunctions.BuyFunction;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;
import com.lordavia.electrodrumpad.sound.SoundManager;
import com.lordavia.store.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Buying remove-ads / remove-logo, and the splash's refresh from the store's inventory. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String AD = "KEY_IS_BUY_REMOVE_AD", LOGO = "KEY_IS_BUY_REMOVE_LOGO";
    private static final String LAST_QUERY = "KEY_LAST_QUERY_INVENTORY";
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private ElectronicMusicPadsApp app;
    private SharedPreferences prefs;
    private MainActivity main;

    @After
    public void destroyScreens() {
        Screens.destroyAll();
    }

    @Before
    public void setUp() {
        // Clears owned items and pending approvals, so the store setup of one test does not reach
        // the next.
        StandInStore.reset();
        app = (ElectronicMusicPadsApp) RuntimeEnvironment.getApplication();
        SoundManager.getInstance().init(app);
        prefs = app.getSharedPreferences(PrefKeys.preDefaultKey, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startMain() {
        main = kept(Robolectric.buildActivity(MainActivity.class)).setup().get();
        // Runs work that MainActivity posted during setup before the test goes on.
        idle();
    }

    /** The remove-ad offer that follows an ad: its "remove ads" button. */
    private void buyFromOffer() {
        startMain();
        // Stores 3 under KEY_SHOW_BUY_PRO_DIALG_RATE before calling showRemoveAdRateTip. The
        // lookup below assumes the offer's bottom_menu dialog is then the latest dialog.
        prefs.edit().putInt("KEY_SHOW_BUY_PRO_DIALG_RATE", 3).commit();
        main.showRemoveAdRateTip(main);
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_menu);
        // The button is found by its text, not its position, and every matching button is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView button = (TextView) menu.getChildAt(i);
            if (button.getText().toString().equals(app.getString(R.string.go_remove_ad))) button.performClick();
        }
        idle();
    }

    /** A buy row of the open settings drawer. */
    private void buyFromDrawer(int row) {
        startMain();
        // The settings drawer is opened first so that the buy rows can be clicked.
        main.findViewById(R.id.setting).performClick();
        idle();
        main.findViewById(row).performClick();
        idle();
    }

    private void assertToast(int id, Object... args) {
        // Arguments are formatted into the string, as for coupon_success with the item title.
        assertEquals(app.getString(id, args), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void byDefaultThePurchaseFailsAndNothingIsGranted() {
        buyFromOffer();
        assertToast(R.string.app_buy_faild);
        // contains is used rather than getBoolean, so even a stored false would fail the check.
        assertFalse(prefs.contains(AD));
    }

    @Test
    public void anItemAlreadyOwnedIsGranted() {
        // An item already owned is granted without a purchase and reported with app_buyed_product.
        StandInStore.setOwned(BuyFunction.REMOVE_LOGO.getFunctionId());
        buyFromDrawer(R.id.tvBuyRemoveLogo);
        assertToast(R.string.app_buyed_product);
        assertTrue(prefs.getBoolean(LOGO, false));
    }

    @Test
    public void aGoodPurchaseIsGrantedAndReachesOpenScreens() {
        // AudioListActivity is opened first and its ad forced visible, so the test can see a
        // purchase hide the ad on a screen that is already open.
        View audioAd = kept(Robolectric.buildActivity(AudioListActivity.class)).setup().get().findViewById(R.id.ad);
        audioAd.setVisibility(View.VISIBLE);
        // A null payload is approved and counts as a good purchase.
        StandInStore.approveNextPurchase(null);
        buyFromDrawer(R.id.tvBuyRemoveAd);
        assertToast(R.string.coupon_success, BuyFunction.REMOVE_AD.getTitle());
        assertTrue(prefs.getBoolean(AD, false));
        assertEquals(app.getString(R.string.mall_purchased),
                ((TextView) main.findViewById(R.id.tvBuyRemoveAd)).getText().toString());
        assertEquals(View.GONE, audioAd.getVisibility());
    }

    @Test
    public void aPurchaseWithAnotherPayloadIsRefused() {
        // Approving with a different payload makes the app reject the purchase as inauthentic and
        // grant nothing.
        StandInStore.approveNextPurchase("forged");
        buyFromOffer();
        assertToast(R.string.app_buy_authenticity_faild);
        assertFalse(prefs.contains(AD));
    }

    /** Launches the splash and waits until its loading work, billing included, is over. */
    private void runSplash() throws InterruptedException {
        View loading = kept(Robolectric.buildActivity(SplashActivity.class)).setup().get().findViewById(R.id.loading_ll);
        // Polls up to 400 rounds of 25 ms, about 10 s, until loading_ll is gone.
        for (int i = 0; i < 400 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void theSplashWritesBothPrefsFromTheInventory() throws Exception {
        StandInStore.setOwned(BuyFunction.REMOVE_AD.getFunctionId());
        // LOGO is set to true beforehand, so the check below proves the splash writes false for an
        // item not in the inventory rather than leaving it unchanged.
        prefs.edit().putBoolean(LOGO, true).commit();
        long before = System.currentTimeMillis();
        runSplash();
        assertTrue(prefs.getBoolean(AD, false));
        assertFalse(prefs.getBoolean(LOGO, true));
        // The query time is stamped at or after the moment the splash started.
        assertTrue(prefs.getLong(LAST_QUERY, 0) >= before);
    }

    @Test
    public void theSplashQueriesAtMostOnceADay() throws Exception {
        StandInStore.setOwned(BuyFunction.REMOVE_AD.getFunctionId());
        // A query 23 hours ago is recent, so the splash skips the inventory and AD stays unset. At
        // 25 hours a new query runs and writes AD, which places the limit between the two.
        prefs.edit().putLong(LAST_QUERY, System.currentTimeMillis() - 23 * HOUR).commit();
        runSplash();
        assertFalse(prefs.contains(AD));
        prefs.edit().putLong(LAST_QUERY, System.currentTimeMillis() - 25 * HOUR).commit();
        runSplash();
        assertTrue(prefs.getBoolean(AD, false));
    }
}
