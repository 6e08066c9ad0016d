/*
 * The interstitial events passed to Unity, keyed by unit id. Compared with the banner set, it adds
 * close and show-failure events; a show failure carries an IErrorClient just as a load failure
 * does, and paid revenue arrives as micros in AdValue.
 */
package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;

/**
 * Implemented by Unity: the interstitial events it receives.
 */
public interface UnityInterstitialCallback2 {
   void OnAdLoaded(String unitId, RevenueAd ad);

   void OnAdFailedToLoad(String unitId, IErrorClient error);

   void OnAdImpression(String unitId, ExtraParams extras);

   void OnAdClosed(String unitId);

   void OnAdClicked(String unitId);

   void OnAdFailedToShow(String unitId, IErrorClient error);

   void OnAdPaid(String unitId, AdValue value, ExtraParams extras);
}
