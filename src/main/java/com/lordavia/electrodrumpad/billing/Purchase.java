/*
 * Parses one purchase's JSON once, in the constructor, into read-only fields.
 */
package com.lordavia.electrodrumpad.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the JSON purchase data the store hands back. Purchase state 0 means
 * bought.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final int purchaseState;

    /**
     * Package-private, so only the billing package builds purchases from store data.
     */
    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Throws JSONException when productId is missing; BillingHelper turns that into an ERROR
        // result.
        sku = o.getString("productId");
        developerPayload = o.optString("developerPayload");
        // A missing field reads as "" or 0, and state 0 means bought.
        purchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return sku + " (state " + purchaseState + ")";
    }
}
