/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: a banner view, a solid block that shows. A loaded ad is also displayed and paid; a
 * click reports clicked, expanded and collapsed; auto refresh reloads every REFRESH_MILLIS.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View {
    static final long REFRESH_MILLIS = 10_000;
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private final Runnable refresh = this::loadAd;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
        setOnClickListener(v -> {
            if (ad != null) {
                listener.onAdClicked(ad);
                listener.onAdExpanded(ad);
                listener.onAdCollapsed(ad);
            }
        });
    }

    public MaxAdFormat getAdFormat() {
        return adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extra parameters are stored but never read in this stub, while the real SDK uses them to
     * shape its ad requests.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        Loads.MAIN.removeCallbacks(refresh);
        Loads.MAIN.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        Loads.MAIN.removeCallbacks(refresh);
    }

    public void loadAd() {
        // Both listeners must be set before loading, since this stub calls them with no null
        // checks.
        Loads.load(this, adUnitId, localExtraParameters, new Loads.Answer() {
            public void onLoaded(MaxAd loaded) {
                ad = loaded;
                listener.onAdLoaded(loaded);
                listener.onAdDisplayed(loaded);
                revenueListener.onAdRevenuePaid(loaded);
                if (autoRefresh) {
                    startAutoRefresh();
                }
            }

            public void onFailed(MaxError error) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void destroy() {
        stopAutoRefresh();
        Loads.MAIN.removeCallbacksAndMessages(this);
        ad = null;
    }
}
