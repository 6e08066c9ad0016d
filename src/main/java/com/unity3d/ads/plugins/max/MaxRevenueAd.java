/*
 * Wraps a loaded MaxAd as a RevenueAd, passing revenue scaled by 1000 and adding an id from the
 * ad's hash code, the network fields and, when non-empty, the waterfall latency JSON.
 */
package com.unity3d.ads.plugins.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.unity3d.ads.plugins.ad.RevenueAd;

class MaxRevenueAd extends RevenueAd {
   public MaxRevenueAd(MaxAd ad) {
      super(ad.getRevenue() * 1000.0D);
      this.mExtraParams.put("id", "max_" + ad.hashCode());
      this.mExtraParams.merge(ApplovinCfg.buildExtraParams(ad));
      String adLoadLatency = ApplovinCfg.buildAdLoadLatency(ad.getWaterfall());
      if (!TextUtils.isEmpty(adLoadLatency)) {
         this.mExtraParams.put("load_latency", adLoadLatency);
      }

   }
}
