/*
 * Loads and manages MAX banner views for the Unity banner client base class, optionally fetching
 * an Amazon APS bid first. Views are cached in a static map keyed by unit id, so each unit id owns
 * one view whose format is fixed at creation, and that view outlives any single client instance
 * until it is destroyed. Each load hands the view to the caller and applies per-unit extra
 * parameters. It then either loads directly or attaches the APS bid result and loads. Auto-refresh
 * stays off until the base class reports the banner shown, and is stopped again when it is hidden.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.banner.BaseSingleBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MaxBannerClient extends BaseSingleBannerClient {
   /**
    * Shared by every MaxBannerClient instance; entries are removed only in destroyInternalImpl.
    */
   private static final Map<String, MaxAdView> sAdViews = new HashMap<>();
   /**
    * One object serves as both ad listener and revenue listener, forwarding MAX events to the
    * Unity handler by ad unit id.
    */
   private final MaxBannerCallback mListener = new MaxBannerCallback() {
      public void onAdRevenuePaid(MaxAd maxAd) {
         // Revenue is converted to micros and truncated, e.g. 0.0025 becomes 2500.
         MaxBannerClient.this.mUnityHandler.OnAdPaid(maxAd.getAdUnitId(), new AdValue((long)(maxAd.getRevenue() * 1000000.0)), ApplovinCfg.buildExtraParams(maxAd));
      }

      public void onAdLoaded(MaxAd maxAd) {
         MaxBannerClient.this.mUnityHandler.OnAdLoaded(maxAd.getAdUnitId(), new MaxRevenueAd(maxAd));
      }

      public void onAdLoadFailed(String unitId, MaxError maxError) {
         MaxBannerClient.this.mUnityHandler.OnAdFailedToLoad(unitId, ApplovinCfg.ToErrorClientForAdLoadFailed(maxError));
      }

      public void onAdDisplayed(MaxAd maxAd) {
         MaxBannerClient.this.mUnityHandler.OnAdImpression(maxAd.getAdUnitId(), ApplovinCfg.buildExtraParams(maxAd));
      }

      public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
      }

      public void onAdClicked(MaxAd maxAd) {
         MaxBannerClient.this.mUnityHandler.OnAdClicked(maxAd.getAdUnitId());
      }

      public void onAdHidden(MaxAd maxAd) {
      }

      public void onAdExpanded(MaxAd maxAd) {
         MaxBannerClient.this.mUnityHandler.OnBannerDetailOpened(maxAd.getAdUnitId());
      }

      public void onAdCollapsed(MaxAd maxAd) {
         MaxBannerClient.this.mUnityHandler.OnBannerDetailClosed(maxAd.getAdUnitId());
      }
   };

   public MaxBannerClient(UnityBannerCallback2 unityHandler) {
      super(ApplovinCfg.sPlatform, unityHandler);
   }

   protected void loadBannerImpl(Activity activity, String unitId, int width, int height, int pos, QueryCallback<View> result) {
      MaxAdFormat adFormat = ApplovinCfg.getBannerFormat(width, height);
      MaxAdView adView = sAdViews.get(unitId);
      if (adView != null) {
         // A cached view cannot switch formats, so requesting 300x250 after 320x50 on the same
         // unit id throws instead of loading.
         if (adView.getAdFormat() != adFormat) {
            throw new IllegalArgumentException("This unitId(" + unitId + ") already used by another format banner");
         }
      } else {
         adView = new MaxAdView(unitId, adFormat, activity);
         adView.setListener(this.mListener);
         adView.setRevenueListener(this.mListener);
         adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
         // Refresh stays stopped until onBannerShown, so a banner that is not on screen is not
         // auto-refreshed.
         adView.stopAutoRefresh();
         if (PluginManager.adaptiveBanner()) {
            adView.setExtraParameter("adaptive_banner", "true");
            AdSize adSize = Utils.getAdaptiveAdSize(activity.getApplicationContext());
            if (adSize != null) {
               adView.setLocalExtraParameter("adaptive_banner_width", adSize.getWidth());
            }
         }

         if (PluginManager.isTestMode()) {
            adView.setLocalExtraParameter("pm_test_mode", true);
         }

         sAdViews.put(unitId, adView);
      }

      // The view is handed back before the load starts, so the caller can attach it while the ad
      // loads.
      result.onResult(adView);
      String apsUnitId = null;
      // Extras are applied on every load, including to a reused view; aps_unit_id is held back as
      // the APS slot id rather than sent to MAX.
      Bundle extras = this.mExtraParameters.get(unitId);
      if (extras != null) {
         for (String key : extras.keySet()) {
            if ("aps_unit_id".equals(key)) {
               apsUnitId = extras.getString("aps_unit_id");
            } else {
               adView.setExtraParameter(key, extras.getString(key));
            }
         }
      }

      L.i("MAX->APS get aps unit id: " + apsUnitId);
      AppLovinSdkUtils.Size size = adFormat.getSize();
      // APS is used only when an APS unit id is configured, the APS SDK is initialized and the
      // format size is one of the three standard sizes; every other case loads from MAX alone.
      if (!TextUtils.isEmpty(apsUnitId) && AdRegistration.isInitialized() && (this.isSizeEqual(size, AdSize.BANNER) || this.isSizeEqual(size, AdSize.LEADERBOARD) || this.isSizeEqual(size, AdSize.MEDIUM_RECTANGLE))) {
         L.i("MAX->APS banner start load aps bid response");
         final MaxAdView bidAdView = adView;
         // Either bid outcome still leads to a MAX load, with the response or the error attached
         // under its own local extra key.
         ApsHelper.loadApsBid(new DTBAdSize(size.getWidth(), size.getHeight(), apsUnitId), new DTBAdCallback() {
            public void onFailure(AdError error) {
               L.i("MAX->APS banner bid failed." + error.getCode() + " " + error.getMessage());
               MaxBannerClient.this.loadMaxAd(bidAdView, unitId, "amazon_ad_error", error);
            }

            public void onSuccess(DTBAdResponse response) {
               L.i("MAX->APS banner bid success.");
               MaxBannerClient.this.loadMaxAd(bidAdView, unitId, "amazon_ad_response", response);
            }
         });
      } else {
         adView.loadAd();
      }

   }

   protected void onBannerShown(String unitId) {
      MaxAdView adView = sAdViews.get(unitId);
      if (adView != null) {
         adView.startAutoRefresh();
      }
   }

   protected void onBannerHidden(String unitId) {
      MaxAdView adView = sAdViews.get(unitId);
      if (adView != null) {
         adView.stopAutoRefresh();
      }
   }

   private boolean isSizeEqual(AppLovinSdkUtils.Size size, AdSize adSize) {
      return size.getWidth() == adSize.getWidth() && size.getHeight() == adSize.getHeight();
   }

   protected void destroyInternalImpl(String unitId) {
      // Removing the entry lets a later load for the same unit id build a fresh view, possibly in
      // a different format.
      MaxAdView adView = sAdViews.remove(unitId);
      if (adView != null) {
         SpecialsBridge.maxAdViewDestroy(adView);
      }

   }

   private void loadMaxAd(MaxAdView adView, String unitId, String type, Object response) {
      // The APS callback can arrive after the client is destroyed, so in that case the load is
      // replaced by a failure report.
      if (this.isDestroyed()) {
         this.mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max banner ad already destroyed when load"));
      } else {
         adView.setLocalExtraParameter(type, response);
         adView.loadAd();
      }

   }

   /**
    * Merges both listener types so that mListener can be registered for ad events and for revenue
    * as a single object.
    */
   private interface MaxBannerCallback extends MaxAdViewAdListener, MaxAdRevenueListener {
   }
}
