/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: an error with its mediated network's code and message.
 */
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class MaxErrorImpl implements MaxError {
    private final int code;
    private final String message;
    private final int networkCode;
    private final String networkMessage;
    private final MaxAdWaterfallInfo waterfall;

    public MaxErrorImpl(int code, String message) {
        this(code, message, 0, "", null);
    }

    public MaxErrorImpl(int code, String message, int networkCode, String networkMessage, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.networkCode = networkCode;
        this.networkMessage = networkMessage;
        this.waterfall = waterfall;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        return networkCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return networkMessage;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
