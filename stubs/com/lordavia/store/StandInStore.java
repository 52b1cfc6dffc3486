package com.lordavia.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Google Play billing store, which can't be had here. It answers as the store
 * would for a user who has paid for nothing: billing is supported, the inventory holds no purchase,
 * and a purchase attempt comes back not bought (the purchase screen canceled). Only a test's own
 * call (setOwned, approveNextPurchase) tells it otherwise; reset() forgets both.
 */
public class StandInStore {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final List<String> owned = new ArrayList<>();
    private static boolean approveNext = false;
    private static String approvedPayload;

    /** For tests: the store lists sku as bought. */
    public static synchronized void setOwned(String sku) {
        owned.add(sku);
    }

    /**
     * For tests: the next purchase goes through, with the given payload, or with the one the app
     * passed when payload is null.
     */
    public static synchronized void approveNextPurchase(String payload) {
        approveNext = true;
        approvedPayload = payload;
    }

    public static synchronized void reset() {
        owned.clear();
        approveNext = false;
        approvedPayload = null;
    }

    /** 0: billing is supported. */
    public static int isBillingSupported() {
        return 0;
    }

    /** The purchase data (JSON) of every owned item. */
    public static synchronized List<String> getPurchases() {
        List<String> list = new ArrayList<>();
        for (String sku : owned) {
            list.add(purchaseData(sku, ""));
        }
        return list;
    }

    /**
     * Plays the store's purchase screen: once the caller's work on the main thread is done, its
     * answer reaches the activity's onActivityResult, as the system hands back a closed screen's
     * result. Not bought: RESULT_CANCELED without data. Owned: response 7. Approved: response 0
     * with the purchase data.
     */
    public static synchronized void startPurchaseScreen(final Activity activity, final int requestCode,
                                                        String sku, String payload) {
        Intent answer = null;
        if (owned.contains(sku)) {
            answer = new Intent().putExtra(RESPONSE_CODE, 7);
        } else if (approveNext) {
            approveNext = false;
            owned.add(sku);
            answer = new Intent().putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA,
                    purchaseData(sku, approvedPayload != null ? approvedPayload : payload));
        }
        final Intent data = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static String purchaseData(String sku, String payload) {
        try {
            return new JSONObject().put("productId", sku).put("purchaseState", 0)
                    .put("developerPayload", payload).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
