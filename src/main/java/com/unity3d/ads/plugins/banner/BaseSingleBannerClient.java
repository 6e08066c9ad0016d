/*
 * Takes Unity's banner calls and leaves the network work to subclasses through the four abstract
 * hooks. load stores the activity and, on its UI thread, asks loadBannerImpl for a view. The
 * callback detaches that view from any old parent, hides it, adds it to the content layout at the
 * chosen gravity with its size scaled to pixels, and files it under the unit id. show, hide and
 * destroy look the view up by unit id on that same activity's UI thread, so they do nothing until
 * a load has stored the activity.
 */
package com.unity3d.ads.plugins.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * What Unity calls for banners, one view per unit id. A loaded view lies in the activity's content,
 * hidden until show.
 */
public abstract class BaseSingleBannerClient {
   /**
    * Unity's positions: top, bottom, top left, top right, bottom left, bottom right, center.
    */
   private static final int[] GRAVITIES = {
      Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
      Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
      Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER
   };
   protected final Platform mPlatform;
   protected final UnityBannerCallback2 mUnityHandler;
   /**
    * Per-unit extras from setExtraParameters; a later call for the same unit id replaces the
    * earlier bundle.
    */
   protected final Map<String, Bundle> mExtraParameters = new HashMap<>();
   /**
    * Loaded views by unit id; a second load of the same unit overwrites the entry.
    */
   private final Map<String, View> mViews = new HashMap<>();
   private Activity mActivity;
   /**
    * One flag for the whole client, not one per unit: load clears it and destroying any unit sets
    * it.
    */
   private boolean mDestroyed;

   public BaseSingleBannerClient(Platform platform, UnityBannerCallback2 unityHandler) {
      this.mPlatform = platform;
      this.mUnityHandler = unityHandler;
   }

   public void setExtraParameters(String unitId, Bundle extras) {
      this.mExtraParameters.put(unitId, extras);
   }

   public boolean isDestroyed() {
      return this.mDestroyed;
   }

   public void load(Activity activity, String unitId, int width, int height, int pos) {
      // Stored before posting, so show, hide and destroy calls made right after load reach the
      // same UI thread.
      this.mActivity = activity;
      activity.runOnUiThread(() -> {
         this.mDestroyed = false;
         this.loadBannerImpl(activity, unitId, width, height, pos, view -> {
            float density = activity.getResources().getDisplayMetrics().density;
            // The subclass may hand back a view that is already attached, and addView throws when
            // a child still has a parent, so the view is detached first.
            if (view.getParent() instanceof ViewGroup) {
               ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setVisibility(View.GONE);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Sizes arrive in dp and are scaled here: 320x50 at density 2.0 gives 640x100 pixels.
            // pos indexes GRAVITIES, so 1 is bottom centre, and a value outside 0 to 6 throws
            // ArrayIndexOutOfBoundsException.
            content.addView(view, new FrameLayout.LayoutParams((int) (width * density), (int) (height * density), GRAVITIES[pos]));
            this.mViews.put(unitId, view);
         });
      });
   }

   public void show(String unitId) {
      this.setVisible(unitId, true);
   }

   public void hide(String unitId) {
      this.setVisible(unitId, false);
   }

   public void destroy(String unitId) {
      this.runOnUiThread(() -> {
         this.mDestroyed = true;
         // Once the entry is removed, a later show or hide for this unit finds no view and does
         // nothing.
         View view = this.mViews.remove(unitId);
         if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
         }
         // Runs even when no view was stored for the unit, as when destroy comes before the load
         // callback.
         this.destroyInternalImpl(unitId);
      });
   }

   private void setVisible(String unitId, boolean visible) {
      this.runOnUiThread(() -> {
         View view = this.mViews.get(unitId);
         if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
               // Fires on every call that finds a stored view, even if the view was already
               // visible.
               this.onBannerShown(unitId);
            } else {
               this.onBannerHidden(unitId);
            }
         }
      });
   }

   private void runOnUiThread(Runnable action) {
      if (this.mActivity != null) {
         this.mActivity.runOnUiThread(action);
      }
   }

   protected abstract void loadBannerImpl(Activity activity, String unitId, int width, int height, int pos, QueryCallback<View> result);

   protected abstract void onBannerShown(String unitId);

   protected abstract void onBannerHidden(String unitId);

   protected abstract void destroyInternalImpl(String unitId);
}
