package com.unity3d.ads.plugins.base;

/**
 * A paid revenue in micros of the currency unit.
 */
public class AdValue {
   private final long mValueMicros;

   public AdValue(long valueMicros) {
      this.mValueMicros = valueMicros;
   }

   public long getValueMicros() {
      return this.mValueMicros;
   }
}
