package com.fyber.fairbid.user;

import android.content.Context;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class UserInfo
{
    public static boolean gdprConsent = false;
    public static boolean lgpdConsent = false;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public static void setLgpdConsent(boolean consent, Context context) {
        lgpdConsent = consent;
    }
}
