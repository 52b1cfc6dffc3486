/*
 * Pairs a response code with a readable message.
 */
package com.lordavia.electrodrumpad.billing;

/**
 * A store's answer: a response code as Google Play billing numbers them (0 ok, 1 user canceled,
 * 7 item already owned, ...) and a message.
 */
public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;

    /**
     * Indexed by response code, so each name's position must match its code: OK at 0,
     * USER_CANCELED at 1, ERROR at 6.
     */
    private static final String[] NAMES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    /**
     * Any code other than 0 counts as a failure, including 1, user canceled.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Codes outside 0 to 8 read as Unknown. Example: new BillingResult(6, "Bad purchase
        // data.") prints "Bad purchase data. (response 6: Error)".
        String name = response >= 0 && response < NAMES.length ? NAMES[response] : "Unknown";
        return message + " (response " + response + ": " + name + ")";
    }
}
