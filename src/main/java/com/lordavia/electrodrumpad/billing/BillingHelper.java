package com.lordavia.electrodrumpad.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.ad.base.Logger;
import com.lordavia.store.StandInStore;

import org.json.JSONException;

/**
 * Talks to the billing store for the in-app items: set-up, the inventory of owned items, and the
 * purchase flow, whose answer comes back through the activity's onActivityResult, which hands it
 * to handleActivityResult. Listeners are called on the caller's thread. Google Play billing can't
 * be had, so the store is com.lordavia.store.StandInStore.
 */
public class BillingHelper {

    /**
     * Set-up calls onSetupFinished, then, with auto query on, queries the inventory and calls
     * onQueryFinished. queryInventory calls only onQueryFinished.
     */
    public abstract static class InventoryListener {
        public void onSetupFinished(BillingResult result) {
        }

        public void onQueryFinished(BillingResult result) {
        }
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private boolean debugLogging = false;
    private boolean autoQuery = true;
    private boolean setupDone = false;
    private Inventory inventory;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * publicKey is the key a real store's purchase data is signed with; the stand-in store signs
     * nothing, so it is not used.
     */
    public BillingHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void setAutoQuery(boolean autoQuery) {
        this.autoQuery = autoQuery;
    }

    public void startSetup(InventoryListener listener) {
        BillingResult result = setUp();
        listener.onSetupFinished(result);
        if (result.isSuccess() && autoQuery) {
            queryInventory(listener);
        }
    }

    private BillingResult setUp() {
        int response = StandInStore.isBillingSupported();
        setupDone = response == BillingResult.OK;
        return new BillingResult(response, setupDone ? "Setup successful." : "Billing not supported.");
    }

    public void queryInventory(InventoryListener listener) {
        BillingResult result = setupDone ? null : setUp();
        if (setupDone) {
            try {
                Inventory queried = new Inventory();
                for (String data : StandInStore.getPurchases()) {
                    queried.addPurchase(new Purchase(data));
                }
                inventory = queried;
                result = new BillingResult(BillingResult.OK, "Inventory refresh successful.");
            } catch (JSONException e) {
                result = new BillingResult(BillingResult.ERROR, "Bad purchase data in inventory.");
            }
        }
        logDebug("Query inventory: " + result);
        listener.onQueryFinished(result);
    }

    public Inventory getInventory() throws BillingException {
        if (inventory == null) throw new BillingException("Inventory not queried.");
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) throws BillingException {
        if (purchaseListener != null) throw new BillingException("Another purchase is in progress.");
        this.requestCode = requestCode;
        purchaseListener = listener;
        logDebug("Launching purchase flow for " + sku);
        StandInStore.startPurchaseScreen(activity, requestCode, sku, payload);
    }

    /**
     * Returns false for a result that is not the answer to this helper's purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = resultCode == Activity.RESULT_OK && data != null
                ? data.getIntExtra(StandInStore.RESPONSE_CODE, BillingResult.ERROR) : BillingResult.USER_CANCELED;
        BillingResult result = new BillingResult(response, "Purchase not made.");
        Purchase purchase = null;
        if (response == BillingResult.OK) {
            try {
                purchase = new Purchase(data.getStringExtra(StandInStore.INAPP_PURCHASE_DATA));
                result = new BillingResult(BillingResult.OK, "Purchase successful.");
            } catch (JSONException e) {
                result = new BillingResult(BillingResult.ERROR, "Bad purchase data.");
            }
        }
        logDebug("Purchase result: " + result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() {
        purchaseListener = null;
        setupDone = false;
    }

    private void logDebug(String msg) {
        if (debugLogging) Logger.debug(msg);
    }
}
