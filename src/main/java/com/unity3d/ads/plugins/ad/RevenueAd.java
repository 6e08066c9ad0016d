package com.unity3d.ads.plugins.ad;

import com.unity3d.ads.plugins.base.ExtraParams;

/**
 * A loaded ad as Unity reads it: its revenue and its extras.
 */
public class RevenueAd {
   private final double mRevenue;
   protected final ExtraParams mExtraParams = new ExtraParams();

   public RevenueAd(double revenue) {
      this.mRevenue = revenue;
   }

   public double getRevenue() {
      return this.mRevenue;
   }

   public ExtraParams getExtraParams() {
      return this.mExtraParams;
   }
}
