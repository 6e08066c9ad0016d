/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: the responses of one load.
 */
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
