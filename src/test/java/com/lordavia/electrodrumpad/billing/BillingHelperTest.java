/*
 * Tests BillingHelper's purchase flow against StandInStore. answer launches a flow with request
 * code 5, feeds handleActivityResult a result code and intent, and returns the last BillingResult
 * the listener received. The listener appends both result and purchase, so list positions follow
 * answer order. setUp resets the store and makes a new helper for each test.
 */
package com.lordavia.electrodrumpad.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.lordavia.store.StandInStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private final List<BillingResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private Activity activity;
    private BillingHelper helper;

    @Before
    public void setUp() {
        StandInStore.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new BillingHelper(activity, "");
    }

    /** Launches a flow and hands it the given screen result. */
    private BillingResult answer(int resultCode, Intent data) throws Exception {
        helper.launchPurchaseFlow(activity, "sku", 5, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "p");
        // handleActivityResult returns true only when the code matches the open flow; the listener
        // has then already appended its result.
        assertTrue(helper.handleActivityResult(5, resultCode, data));
        return results.get(results.size() - 1);
    }

    private static Intent response(int code) {
        return new Intent().putExtra(StandInStore.RESPONSE_CODE, code);
    }

    @Test
    public void storeAnswersBecomeResultCodes() throws Exception {
        BillingResult canceled = answer(Activity.RESULT_CANCELED, null);
        // A cancelled screen becomes response 1, a failure, and toString joins the message with
        // the code and its text.
        assertEquals(1, canceled.getResponse());
        assertTrue(canceled.isFailure());
        assertEquals("Purchase not made. (response 1: User canceled)", canceled.toString());

        BillingResult owned = answer(Activity.RESULT_OK, response(7));
        assertEquals("Purchase not made. (response 7: Item already owned)", owned.toString());

        BillingResult bought = answer(Activity.RESULT_OK, response(0).putExtra(StandInStore.INAPP_PURCHASE_DATA,
                "{\"productId\":\"sku\",\"purchaseState\":0,\"developerPayload\":\"p\"}"));
        assertTrue(bought.isSuccess());
        // Index 2 is the third answer's purchase, parsed from the JSON extra.
        assertEquals("p", purchases.get(2).getDeveloperPayload());

        // Unparsable purchase data yields response 6 and a null purchase; an intent without a
        // response code also yields 6.
        assertEquals(6, answer(Activity.RESULT_OK, response(0).putExtra(StandInStore.INAPP_PURCHASE_DATA, "{")).getResponse());
        assertNull(purchases.get(3));
        assertEquals(6, answer(Activity.RESULT_OK, new Intent()).getResponse());
        // A code outside the known table reads as Unknown.
        assertEquals("x (response 42: Unknown)", new BillingResult(42, "x").toString());
    }

    @Test
    public void onlyTheAnswerToItsOwnOpenFlowIsTaken() throws Exception {
        // With no flow open the result is refused; a second launch while one is open throws
        // BillingException.
        assertFalse(helper.handleActivityResult(5, Activity.RESULT_OK, response(0)));
        helper.launchPurchaseFlow(activity, "sku", 5, (result, purchase) -> results.add(result), "p");
        try {
            helper.launchPurchaseFlow(activity, "sku", 5, (result, purchase) -> results.add(result), "p");
            fail("a second flow while one is open");
        } catch (BillingHelper.BillingException expected) {
        }
        // A result for another request code is refused, and after dispose even the matching code
        // is refused; the listener never runs.
        assertFalse(helper.handleActivityResult(6, Activity.RESULT_CANCELED, null));
        helper.dispose();
        assertFalse(helper.handleActivityResult(5, Activity.RESULT_CANCELED, null));
        assertTrue(results.isEmpty());
    }
}
