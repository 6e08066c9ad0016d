/*
 * The banner events passed to Unity, each keyed by unit id. A load result carries either a
 * RevenueAd or an IErrorClient, and impression and paid events carry ExtraParams, whose toString
 * gives JSON.
 */
package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;

/**
 * Implemented by Unity: the banner events it receives.
 */
public interface UnityBannerCallback2 {
   void OnAdLoaded(String unitId, RevenueAd ad);

   void OnAdFailedToLoad(String unitId, IErrorClient error);

   void OnAdImpression(String unitId, ExtraParams extras);

   void OnAdClicked(String unitId);

   void OnAdPaid(String unitId, AdValue value, ExtraParams extras);

   void OnBannerDetailOpened(String unitId);

   void OnBannerDetailClosed(String unitId);
}
