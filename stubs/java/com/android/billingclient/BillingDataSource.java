package com.android.billingclient;

import android.app.Activity;

/**
 * Stand-in for the Play Billing data source (Play Billing is not served). resume() connects and
 * destroy() disconnects; it holds no purchases, so the player owns nothing (unpaid).
 */
public class BillingDataSource
{
    private static BillingDataSource instance;
    private final Activity activity;
    private boolean connected;

    private BillingDataSource(Activity activity) {
        this.activity = activity;
    }

    /** The data source of this activity: the one kept if it was made for it, else a new one. */
    public static BillingDataSource getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new BillingDataSource(activity);
        }
        return instance;
    }

    public void resume() {
        connected = true;
    }

    public void destroy() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
