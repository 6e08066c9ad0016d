/*
 * Sends a single DTBAdRequest bid for one size; the result arrives on the given callback, and the
 * class holds no state.
 */
package com.unity3d.ads.plugins.max;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

final class ApsHelper {
   private ApsHelper() {
   }

   static void loadApsBid(DTBAdSize size, DTBAdCallback callback) {
      DTBAdRequest request = new DTBAdRequest();
      request.setSizes(size);
      request.loadAd(callback);
   }
}
