package org.qtproject.qt.android.bindings;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics of the game; MyFyber logs each ad impression to mFirebaseAnalytics.
 */
public class MyAnalytics
{
    public static MyAnalytics m_instance;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public MyAnalytics() {
        m_instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }
}
