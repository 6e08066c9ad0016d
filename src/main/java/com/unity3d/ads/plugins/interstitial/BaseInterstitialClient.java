/*
 * Takes Unity's interstitial calls and forwards each one to a subclass hook. load clears
 * mDestroyed and then calls loadImpl, show calls showImpl, and destroy sets mDestroyed and then
 * calls destroyInternalImpl. Unlike the banner client, it does no thread switching, so the hooks
 * run on whatever thread Unity calls from. mDestroyed covers the whole client, not one unit.
 */
package com.unity3d.ads.plugins.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * What Unity calls for interstitials.
 */
public abstract class BaseInterstitialClient {
   protected final Platform mPlatform;
   protected final UnityInterstitialCallback2 mUnityHandler;
   protected final Map<String, Bundle> mExtraParameters = new HashMap<>();
   private boolean mDestroyed;

   public BaseInterstitialClient(Platform platform, UnityInterstitialCallback2 unityHandler) {
      this.mPlatform = platform;
      this.mUnityHandler = unityHandler;
   }

   public void setExtraParameters(String unitId, Bundle extras) {
      this.mExtraParameters.put(unitId, extras);
   }

   public boolean isDestroyed() {
      return this.mDestroyed;
   }

   public void load(Activity activity, String unitId) {
      this.mDestroyed = false;
      this.loadImpl(activity, unitId);
   }

   public void show(Activity activity, String unitId) {
      this.showImpl(activity, unitId);
   }

   public void destroy(String unitId) {
      this.mDestroyed = true;
      this.destroyInternalImpl(unitId);
   }

   /**
    * A value of the unit's extra parameters, or null.
    */
   protected String findValueForKey(String unitId, String key) {
      Bundle extras = this.mExtraParameters.get(unitId);
      // Reads only String values; a missing bundle, a missing key or a value of another type gives
      // null.
      return extras != null ? extras.getString(key) : null;
   }

   public abstract boolean isReady(String unitId);

   protected abstract void loadImpl(Activity activity, String unitId);

   protected abstract void showImpl(Activity activity, String unitId);

   protected abstract void destroyInternalImpl(String unitId);
}
