/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: the load that MaxAdView and MaxInterstitialAd share. It answers on the main looper
 * after LOAD_MILLIS: loaded for a unit id of 16 hex digits, else error 204 with the waterfall.
 */
package com.applovin.mediation.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.Collections;
import java.util.Map;

final class Loads {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long LOAD_MILLIS = 120;

    interface Answer {
        void onLoaded(MaxAd ad);

        void onFailed(MaxError error);
    }

    private Loads() {
    }

    /**
     * token cancels the answer: MAIN.removeCallbacksAndMessages(token).
     */
    static void load(Object token, String unitId, Map<String, Object> localExtras, Answer answer) {
        long start = SystemClock.uptimeMillis();
        MAIN.postDelayed(() -> {
            String network = localExtras.get("amazon_ad_response") != null ? "Amazon" : "AppLovin";
            boolean filled = unitId.matches("[0-9a-fA-F]{16}");
            Bundle credentials = new Bundle();
            credentials.putString("placement_id", unitId);
            MaxNetworkResponseInfo response = new MaxNetworkResponseInfo(
                filled ? MaxNetworkResponseInfo.AdLoadState.AD_LOADED : MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD,
                () -> network, credentials, SystemClock.uptimeMillis() - start);
            MaxAdWaterfallInfo waterfall = () -> Collections.singletonList(response);
            if (filled) {
                answer.onLoaded(new MaxAd(unitId, network, null, waterfall));
            } else {
                answer.onFailed(new MaxErrorImpl(204, "No fill", -1, "invalid ad unit id " + unitId, waterfall));
            }
        }, token, LOAD_MILLIS);
    }
}
