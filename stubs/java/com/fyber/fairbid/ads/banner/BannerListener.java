package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public interface BannerListener
{
    void onError(String placementId, BannerError error);
    void onLoad(String placementId);
    void onShow(String placementId, ImpressionData impressionData);
    void onClick(String placementId);
    void onRequestStart(String placementId, String requestId);
}
