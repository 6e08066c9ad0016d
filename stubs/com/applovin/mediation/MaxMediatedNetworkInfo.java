/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: the network that answered.
 */
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();
}
