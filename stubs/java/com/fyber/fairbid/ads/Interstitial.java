/*
 * Hands requests and shows to StandInAds; show ignores its activity, unlike FairBid, which
 * displays the ad in it.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class Interstitial
{
    private static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placementId) {
        InterstitialListener l = listener;
        StandInAds.request(placementId, l::onRequestStart, l::onAvailable, l::onUnavailable);
    }

    public static boolean isAvailable(String placementId) {
        return StandInAds.isAvailable(placementId);
    }

    public static void show(String placementId, Activity activity) {
        InterstitialListener l = listener;
        StandInAds.show(placementId, PlacementType.INTERSTITIAL, l::onShow, l::onShowFailure, () -> l.onHide(placementId));
    }
}
