/*
 * Stand-in for Amazon APS, an ad service that is not rebuilt: a won bid for its size.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }
}
