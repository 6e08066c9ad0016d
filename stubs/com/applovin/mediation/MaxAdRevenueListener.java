/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
