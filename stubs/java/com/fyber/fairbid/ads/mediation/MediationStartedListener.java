package com.fyber.fairbid.ads.mediation;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public interface MediationStartedListener
{
    void onNetworkStarted(MediatedNetwork network);
    void onNetworkFailedToStart(MediatedNetwork network, String errorMessage);
}
