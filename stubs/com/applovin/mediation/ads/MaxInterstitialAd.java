/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: ready from loaded until shown; a shown ad is displayed, paid and hidden, or fails to
 * display when its activity has gone.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extra parameters are only stored here and never affect a load.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Loads.load(this, adUnitId, localExtraParameters, new Loads.Answer() {
            public void onLoaded(MaxAd loaded) {
                ad = loaded;
                listener.onAdLoaded(loaded);
            }

            public void onFailed(MaxError error) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Calling this with no ad loaded throws here on the null ad, whereas the real SDK reports a
     * failed display instead.
     */
    public void showAd(String placement, String customData) {
        MaxAd shown = new MaxAd(ad.getAdUnitId(), ad.getNetworkName(), placement, ad.getWaterfall());
        ad = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onAdDisplayFailed(shown, new MaxErrorImpl(-23, "activity is gone"));
            return;
        }
        Loads.MAIN.post(() -> {
            listener.onAdDisplayed(shown);
            revenueListener.onAdRevenuePaid(shown);
            listener.onAdHidden(shown);
        });
    }

    public void destroy() {
        Loads.MAIN.removeCallbacksAndMessages(this);
        ad = null;
    }
}
