/*
 * Static helpers shared by the MAX banner, interstitial and revenue classes: they pick a
 * MaxAdFormat from a requested banner size, open the mediation debugger, and turn MaxAd and
 * MaxError objects into the plugin's ExtraParams and IErrorClient forms. The waterfall latency
 * JSON built here is attached both to load failures and, through MaxRevenueAd, to loaded ads.
 */
package com.unity3d.ads.plugins.max;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApplovinCfg {
   /**
    * Platform identity passed to each MAX client's base-class constructor.
    */
   public static final Platform sPlatform = new Platform(50027, "Applovin_Max");

   /**
    * Throws so this holder of static helpers cannot be instantiated, even through reflection.
    */
   private ApplovinCfg() {
      throw new UnsupportedOperationException();
   }

   public static void showDebug(Context context) {
      AppLovinSdk.getInstance(context).showMediationDebugger();
   }

   /**
    * Only exactly 320x50 is matched as a phone banner up front; after that height alone decides:
    * 728x90 gives LEADER, 300x250 gives MREC, and anything taller than 250 falls back to BANNER. A
    * 300x50 request gets LEADER because its width misses the first check.
    */
   public static MaxAdFormat getBannerFormat(int width, int height) {
      if (width == 320 && height == 50) {
         return MaxAdFormat.BANNER;
      } else if (height <= 100) {
         return MaxAdFormat.LEADER;
      } else {
         return height <= 250 ? MaxAdFormat.MREC : MaxAdFormat.BANNER;
      }
   }

   public static boolean isFacebookNetwork(String networkName) {
      return Arrays.asList("Facebook", "Facebook Native").contains(networkName);
   }

   public static ExtraParams buildExtraParams(MaxAd ad) {
      ExtraParams extraParams = new ExtraParams();
      // The three network fields go into every result; the creative and DSP fields below are added
      // only in test mode.
      extraParams.put("placement_name", ad.getPlacement());
      extraParams.put("network_name", ad.getNetworkName());
      extraParams.put("network_placement", ad.getNetworkPlacement());
      if (PluginManager.isTestMode()) {
         extraParams.put("creative_id", ad.getCreativeId());
         extraParams.put("dspId", ad.getDspId());
         extraParams.put("dspName", ad.getDspName());
      }

      return extraParams;
   }

   /**
    * Returns null unless a waterfall is present, latency reporting is enabled and at least one
    * non-null network response exists; otherwise returns a JSON array with one object per
    * response. Example: a loaded response that took 120 ms yields an object with latency 120 and
    * load_status -2.
    */
   static String buildAdLoadLatency(MaxAdWaterfallInfo maxAdWaterfallInfo) {
      if (maxAdWaterfallInfo == null) {
         return null;
      } else if (!PluginManager.isSendLoadLatency()) {
         return null;
      } else {
         List<MaxNetworkResponseInfo> networkResponses = maxAdWaterfallInfo.getNetworkResponses();
         if (networkResponses == null) {
            return null;
         } else {
            List<Map<String, Object>> result = new ArrayList<>();
            for (MaxNetworkResponseInfo responseInfo : networkResponses) {
               if (responseInfo != null) {
                  // Load states outside the three handled cases keep status 0.
                  int loadStatus = 0;
                  switch (responseInfo.getAdLoadState()) {
                     case AD_LOAD_NOT_ATTEMPTED:
                        loadStatus = -1;
                        break;
                     case AD_LOADED:
                        loadStatus = -2;
                        break;
                     case FAILED_TO_LOAD:
                        loadStatus = -3;
                  }

                  Map<String, Object> map = new HashMap<>();
                  MaxMediatedNetworkInfo mediatedNetwork = responseInfo.getMediatedNetwork();
                  if (mediatedNetwork != null) {
                     map.put("network_name", mediatedNetwork.getName());
                  }

                  Bundle bundle = responseInfo.getCredentials();
                  if (bundle != null) {
                     map.put("placement_id", bundle.getString("placement_id", ""));
                  }

                  map.put("latency", responseInfo.getLatencyMillis());
                  map.put("load_status", loadStatus);
                  result.add(map);
               }
            }

            return !result.isEmpty() ? Utils.rawGson.toJson(result) : null;
         }
      }
   }

   /**
    * Used for show failures, so no waterfall latency is attached, unlike the load-failure variant
    * below.
    */
   public static IErrorClient ToErrorClient(MaxError maxError) {
      return ErrorClient.create(maxError.getCode(), maxError.getMessage(), maxError.getMediatedNetworkErrorCode(), maxError.getMediatedNetworkErrorMessage(), null);
   }

   public static IErrorClient ToErrorClientForAdLoadFailed(MaxError maxError) {
      return ErrorClient.create(maxError.getCode(), maxError.getMessage(), maxError.getMediatedNetworkErrorCode(), maxError.getMediatedNetworkErrorMessage(), buildAdLoadLatency(maxError.getWaterfall()));
   }
}
