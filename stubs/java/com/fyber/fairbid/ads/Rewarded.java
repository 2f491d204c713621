package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class Rewarded
{
    private static RewardedListener listener;

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static void request(String placementId) {
        RewardedListener l = listener;
        StandInAds.request(placementId, l::onRequestStart, l::onAvailable, l::onUnavailable);
    }

    public static boolean isAvailable(String placementId) {
        return StandInAds.isAvailable(placementId);
    }

    /** A shown placeholder is always watched to the end: onCompletion(true), then onHide. */
    public static void show(String placementId, Activity activity) {
        RewardedListener l = listener;
        StandInAds.show(placementId, PlacementType.REWARDED, l::onShow, l::onShowFailure, () -> {
            l.onCompletion(placementId, true);
            l.onHide(placementId);
        });
    }
}
