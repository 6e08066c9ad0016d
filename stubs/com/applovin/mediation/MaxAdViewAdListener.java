/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
