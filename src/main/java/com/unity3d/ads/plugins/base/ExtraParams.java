package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.utils.Utils;

import java.util.HashMap;

/**
 * The extras of an ad; Unity reads them as JSON through toString.
 */
public class ExtraParams extends HashMap<String, Object> {
   public void merge(ExtraParams other) {
      if (other != null) {
         this.putAll(other);
      }
   }

   public String toString() {
      return Utils.rawGson.toJson(this);
   }
}
