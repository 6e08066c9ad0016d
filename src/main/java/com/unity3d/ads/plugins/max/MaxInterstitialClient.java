/*
 * Loads and shows a MAX interstitial for the Unity interstitial client base class, with an
 * optional Amazon APS bid fetched before the MAX load. Each client holds one MaxInterstitialAd,
 * created on its first load and reused until destroy. A static LoadingManager, shared by all
 * clients, keys in-flight loads by unit id. A second load within about 30 s is rejected, while a
 * stale record is replaced and a timeout failure is sent to its old callback. The
 * hasLoadResultCallback flag lets only the first of that timeout and the real result reach Unity.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialClient extends BaseInterstitialClient {
   /**
    * Created with the unit id of the first load and kept until destroyInternalImpl.
    */
   private MaxInterstitialAd interstitialAd;
   /**
    * Unit id of the latest started load; used to clear the LoadingManager record when a result
    * arrives or on destroy.
    */
   private String mUnitId = "";
   // Set on the first load result, so only one of a "loading timeout" failure from
   // LoadingManager and the real result reaches Unity. Cleared when a load starts.
   private boolean hasLoadResultCallback;
   private final MaxInterstitialCallback mCallback = new MaxInterstitialCallback() {

      public void onAdLoaded(MaxAd ad) {
         if (!MaxInterstitialClient.this.hasLoadResultCallback) {
            MaxInterstitialClient.this.hasLoadResultCallback = true;
            // Removing the record ends the in-flight window, so the next load for this unit id is
            // accepted at once.
            LoadingManager.removeRecord(MaxInterstitialClient.this.mUnitId);
            MaxInterstitialClient.this.mUnityHandler.OnAdLoaded(ad.getAdUnitId(), new MaxRevenueAd(ad));
         }
      }

      public void onAdLoadFailed(String unitId, MaxError error) {
         if (!MaxInterstitialClient.this.hasLoadResultCallback) {
            MaxInterstitialClient.this.hasLoadResultCallback = true;
            LoadingManager.removeRecord(MaxInterstitialClient.this.mUnitId);
            MaxInterstitialClient.this.mUnityHandler.OnAdFailedToLoad(unitId, ApplovinCfg.ToErrorClientForAdLoadFailed(error));
         }
      }

      public void onAdDisplayed(MaxAd ad) {
         MaxInterstitialClient.this.mUnityHandler.OnAdImpression(ad.getAdUnitId(), ApplovinCfg.buildExtraParams(ad));
      }

      public void onAdHidden(MaxAd ad) {
         MaxInterstitialClient.this.mUnityHandler.OnAdClosed(ad.getAdUnitId());
      }

      public void onAdClicked(MaxAd ad) {
         MaxInterstitialClient.this.mUnityHandler.OnAdClicked(ad.getAdUnitId());
      }

      public void onAdDisplayFailed(MaxAd ad, MaxError error) {
         MaxInterstitialClient.this.mUnityHandler.OnAdFailedToShow(ad.getAdUnitId(), ApplovinCfg.ToErrorClient(error));
      }

      public void onAdRevenuePaid(MaxAd ad) {
         MaxInterstitialClient.this.mUnityHandler.OnAdPaid(ad.getAdUnitId(), new AdValue((long)(ad.getRevenue() * 1000000.0)), ApplovinCfg.buildExtraParams(ad));
      }
   };

   public MaxInterstitialClient(UnityInterstitialCallback2 unityHandler) {
      super(ApplovinCfg.sPlatform, unityHandler);
   }

   private MaxInterstitialAd getMaxInterstitialAd(Activity activity, String unitId) {
      if (this.interstitialAd == null) {
         this.interstitialAd = new MaxInterstitialAd(unitId, activity);
         this.interstitialAd.setListener(this.mCallback);
         this.interstitialAd.setRevenueListener(this.mCallback);
         if (PluginManager.isTestMode()) {
            this.interstitialAd.setLocalExtraParameter("pm_test_mode", true);
         }
      }

      return this.interstitialAd;
   }

   protected void loadImpl(Activity activity, String unitId) {
      // A load inside the 30 s window for the same unit id, from this or any other client, fails
      // immediately and leaves the current load running.
      if (LoadingManager.inLoading(unitId)) {
         this.mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Loading multiple ads at the same time is not supported"));
      } else {
         this.mUnitId = unitId;
         // A replaced stale record's timeout failure is delivered inside addRecord and passes
         // through that callback's own flag. The flag is reset only afterwards, so if the stale
         // callback is this client's, its timeout cannot use up the new load's single result slot
         // and block the real result.
         LoadingManager.addRecord(unitId, this.mCallback);
         this.hasLoadResultCallback = false;
         MaxInterstitialAd ad = this.getMaxInterstitialAd(activity, unitId);
         String apsUnitId = null;
         Bundle extras = this.mExtraParameters.get(unitId);
         if (extras != null) {
            for (String key : extras.keySet()) {
               if ("aps_unit_id".equals(key)) {
                  apsUnitId = extras.getString("aps_unit_id");
               } else if (!Arrays.asList("show_scene", "custom_data").contains(key)) {
                  ad.setExtraParameter(key, extras.getString(key));
               }
            }
         }

         L.i("MAX->APS get aps unit id: " + apsUnitId);
         // Unlike banners, no size check applies here; the interstitial APS size needs only the
         // slot id.
         if (!TextUtils.isEmpty(apsUnitId) && AdRegistration.isInitialized()) {
            L.i("MAX->APS interstitial start load aps bid response");
            // Both bid outcomes continue to a MAX load, with the response or the error attached
            // under its own local extra key.
            ApsHelper.loadApsBid(new DTBAdSize.DTBInterstitialAdSize(apsUnitId), new DTBAdCallback() {
               public void onSuccess(DTBAdResponse response) {
                  L.i("MAX->APS interstitial bid success.");
                  MaxInterstitialClient.this.loadMaxAd(ad, unitId, "amazon_ad_response", response);
               }

               public void onFailure(AdError error) {
                  L.i("MAX->APS interstitial bid failed. " + error.getCode() + " " + error.getMessage());
                  MaxInterstitialClient.this.loadMaxAd(ad, unitId, "amazon_ad_error", error);
               }
            });
         } else {
            ad.loadAd();
         }
      }
   }

   protected void showImpl(Activity activity, String unitId) {
      if (this.interstitialAd == null) {
         this.mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is null."));
      } else if (!this.interstitialAd.isReady()) {
         this.mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is not ready yet."));
      } else {
         // Placement and custom data are read from the per-unit extras at show time rather than
         // being sent with the load.
         this.interstitialAd.showAd(this.findValueForKey(unitId, "show_scene"), this.findValueForKey(unitId, "custom_data"));
      }
   }

   protected void destroyInternalImpl(String unitId) {
      // Clears the in-flight record so that a new client can load this unit id straight away.
      LoadingManager.removeRecord(this.mUnitId);
      if (this.interstitialAd != null) {
         this.interstitialAd.destroy();
         this.interstitialAd = null;
      }

   }

   public boolean isReady(String unitId) {
      // Readiness comes from the client's single ad, whatever unitId is passed.
      return this.interstitialAd != null && this.interstitialAd.isReady();
   }

   private void loadMaxAd(MaxInterstitialAd ad, String unitId, String type, Object response) {
      // Guards the APS callback path, which may finish after destroy has already destroyed the
      // captured ad.
      if (this.isDestroyed()) {
         this.mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max interstitial ad already destroyed when load"));
      } else {
         ad.setLocalExtraParameter(type, response);
         ad.loadAd();
      }

   }

   private interface MaxInterstitialCallback extends MaxAdListener, MaxAdRevenueListener {
   }

   private static class LoadingRecord {
      /**
       * Taken from elapsedRealtime, a monotonic clock that includes deep sleep, so wall-clock
       * changes do not affect the 30 s window.
       */
      public final long lastLoadTime;
      public final MaxInterstitialCallback lastLoadCallback;

      public LoadingRecord(MaxInterstitialCallback lastLoadCallback) {
         this.lastLoadTime = SystemClock.elapsedRealtime();
         this.lastLoadCallback = lastLoadCallback;
      }
   }

   private static class LoadingManager {
      private static final Map<String, LoadingRecord> sLoadingRecordMap = new ConcurrentHashMap<>();

      /**
       * A record counts as in flight only within 30 s of being added. Older records are treated
       * as stale and get replaced by the next load.
       */
      static synchronized boolean inLoading(String unitId) {
         LoadingRecord loadingRecord = sLoadingRecordMap.get(unitId);
         if (loadingRecord != null) {
            // toSeconds truncates, so 30.9 s still counts as 30 and stays in flight; the window
            // closes once 31 s have passed.
            long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - loadingRecord.lastLoadTime);
            return elapsedSeconds <= 30L;
         } else {
            return false;
         }
      }

      static synchronized void addRecord(String unitId, MaxInterstitialCallback callback) {
         // put returns any record being replaced, and that record's old callback is told the
         // earlier load timed out.
         LoadingRecord loadingRecord = sLoadingRecordMap.put(unitId, new LoadingRecord(callback));
         if (loadingRecord != null) {
            loadingRecord.lastLoadCallback.onAdLoadFailed(unitId, new MaxErrorImpl(-1, "loading timeout"));
         }

      }

      static synchronized void removeRecord(String unitId) {
         sLoadingRecordMap.remove(unitId);
      }
   }
}
