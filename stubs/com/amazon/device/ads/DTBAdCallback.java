/*
 * Stand-in for Amazon APS, an ad service that is not rebuilt.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
