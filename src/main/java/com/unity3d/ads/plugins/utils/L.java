/*
 * Writes info-level log lines under one fixed tag through android.util.Log.
 */
package com.unity3d.ads.plugins.utils;

import android.util.Log;

public final class L {
   private static final String TAG = "UnityAdsPlugins";

   private L() {
   }

   public static void i(String message) {
      Log.i(TAG, message);
   }
}
