/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: a loaded ad. Its revenue, in dollars, is the unit id's last two hex digits in
 * ten-thousandths, so "…19" pays 0.0025.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String placement;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, String networkName, String placement, MaxAdWaterfallInfo waterfall) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.placement = placement;
        this.waterfall = waterfall;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return "creative_" + adUnitId.substring(0, 8);
    }

    public String getDspId() {
        return null;
    }

    public String getDspName() {
        return null;
    }

    public double getRevenue() {
        return Integer.parseInt(adUnitId.substring(adUnitId.length() - 2), 16) / 10000.0;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
