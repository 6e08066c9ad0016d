/*
 * Implements both the banner and the interstitial callback interface, so one recorder can follow
 * either kind of ad. Every callback builds a line that starts with its own method name and hands
 * it to call. The two failure callbacks format their error through the shared describe.
 */
package com.unity3d.ads.plugins.max;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's part: receives each callback as one line, kept in calls and printed when print is set.
 */
class UnityPart implements UnityBannerCallback2, UnityInterstitialCallback2 {
   /**
    * Lines are appended in arrival order and never cleared here, so one instance keeps the whole
    * sequence of a test for later comparison.
    */
   final List<String> calls = new ArrayList<>();
   private final boolean print;

   UnityPart(boolean print) {
      this.print = print;
   }

   private void call(String line) {
      this.calls.add(line);
      if (this.print) {
         System.out.println("Unity <- " + line);
      }
   }

   public void OnAdLoaded(String unitId, RevenueAd ad) {
      // The ad must be non-null, because getRevenue is called on it; the extras are printed
      // through their own toString.
      call("OnAdLoaded " + unitId + " revenue=" + ad.getRevenue() + " " + ad.getExtraParams());
   }

   public void OnAdFailedToLoad(String unitId, IErrorClient error) {
      call("OnAdFailedToLoad " + unitId + " " + describe(error));
   }

   public void OnAdImpression(String unitId, ExtraParams extras) {
      call("OnAdImpression " + unitId + " " + extras);
   }

   public void OnAdClicked(String unitId) {
      call("OnAdClicked " + unitId);
   }

   public void OnAdPaid(String unitId, AdValue value, ExtraParams extras) {
      // Revenue is reported here as the raw micros value, not converted, so 2500 micros prints as
      // micros=2500.
      call("OnAdPaid " + unitId + " micros=" + value.getValueMicros() + " " + extras);
   }

   public void OnBannerDetailOpened(String unitId) {
      call("OnBannerDetailOpened " + unitId);
   }

   public void OnBannerDetailClosed(String unitId) {
      call("OnBannerDetailClosed " + unitId);
   }

   public void OnAdClosed(String unitId) {
      call("OnAdClosed " + unitId);
   }

   public void OnAdFailedToShow(String unitId, IErrorClient error) {
      call("OnAdFailedToShow " + unitId + " " + describe(error));
   }

   private static String describe(IErrorClient error) {
      // A null error throws NullPointerException, while a null message inside it prints as the
      // word null through string concatenation.
      return error.getCode() + " " + error.getMessage() + " network=" + error.getNetworkCode() + " " + error.getNetworkMessage()
         + " latency=" + error.getLoadLatency();
   }
}
