package com.fyber.fairbid.ads.banner;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class BannerError
{
    private final String errorMessage;

    public BannerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
