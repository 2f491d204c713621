package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class BannerOptions
{
    public ViewGroup container;
    public boolean adaptive;

    public BannerOptions placeInContainer(ViewGroup viewGroup) {
        container = viewGroup;
        return this;
    }

    public BannerOptions setAdaptive(boolean isAdaptive) {
        adaptive = isAdaptive;
        return this;
    }
}
