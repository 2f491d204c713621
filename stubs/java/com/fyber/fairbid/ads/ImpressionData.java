/*
 * Gives fixed values in this stub, unlike FairBid, whose impression data describe the served ad:
 * no payout and currency USD.
 */
package com.fyber.fairbid.ads;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class ImpressionData
{
    private final PlacementType placementType;

    ImpressionData(PlacementType placementType) {
        this.placementType = placementType;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public String getDemandSource() {
        return "stand-in";
    }

    public String getRenderingSdk() {
        return "stand-in";
    }

    public String getNetworkInstanceId() {
        return "placeholder-" + placementType.name().toLowerCase();
    }

    /** A placeholder ad earns nothing. */
    public double getNetPayout() {
        return 0.0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getJsonString() {
        return String.format("{\"placement_type\":\"%s\",\"demand_source\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\"}",
                placementType, getDemandSource(), getNetworkInstanceId(), getNetPayout(), getCurrency());
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
