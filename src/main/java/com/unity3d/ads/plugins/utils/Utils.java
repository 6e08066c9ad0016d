package com.unity3d.ads.plugins.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.unity3d.ads.plugins.banner.AdSize;

public final class Utils {
   public static final Gson rawGson = new Gson();

   private Utils() {
   }

   /**
    * The screen width in dp, with the leaderboard height from 728 dp on and the banner height below.
    */
   public static AdSize getAdaptiveAdSize(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      int width = (int) (metrics.widthPixels / metrics.density);
      return new AdSize(width, width >= AdSize.LEADERBOARD.getWidth() ? AdSize.LEADERBOARD.getHeight() : AdSize.BANNER.getHeight());
   }
}
