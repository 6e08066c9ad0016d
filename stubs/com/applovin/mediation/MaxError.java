/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: a load or display error.
 */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();

    MaxAdWaterfallInfo getWaterfall();
}
