package com.fyber.fairbid.ads;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public enum PlacementType
{
    BANNER, INTERSTITIAL, REWARDED;

    /** 0 banner, 1 interstitial, 2 rewarded. */
    public int getInternalCode() {
        return ordinal();
    }
}
