package org.qtproject.qt.android.bindings;

import com.android.billingclient.BillingDataSource;

/**
 * Play Billing side of the game. MyQtActivity refreshes and resumes the billing data source on
 * resume and destroys it on destroy, once an instance exists.
 */
public class MyGoogleInApp
{
    public static MyGoogleInApp m_instance;
    public static BillingDataSource billingDataSource;

    public MyGoogleInApp() {
        m_instance = this;
        refreshBillingDataSource();
    }

    /**
     * Takes the billing data source for the current activity.
     */
    public static void refreshBillingDataSource() {
        billingDataSource = BillingDataSource.getInstance(MyQtActivity.m_instance);
    }
}
