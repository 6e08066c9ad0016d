/*
 * Stand-in for Amazon APS, an ad service that is not rebuilt: a bid answers on the main looper after BID_MILLIS; it succeeds for a slot that is a
 * UUID and fails otherwise.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    static final long BID_MILLIS = 60;
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (size.slotUUID.matches("\\p{XDigit}{8}-(\\p{XDigit}{4}-){3}\\p{XDigit}{12}")) {
                callback.onSuccess(new DTBAdResponse(size));
            } else {
                callback.onFailure(new AdError(-1, "no bid for slot " + size.slotUUID));
            }
        }, BID_MILLIS);
    }
}
