/*
 * Drives the MAX banner and interstitial clients in Unity's call order inside Robolectric,
 * printing each step and making no assertions. The settings are switched on first. A banner then
 * goes through load, show, click, hide and destroy, a second banner loads with extra parameters,
 * and a bad unit id runs the failure path. The interstitial is shown once before it loads, then
 * loaded with extras, shown and destroyed, and the mediation debugger opens last.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdRegistration;
import com.unity3d.ads.plugins.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The MAX plug-in example: it does Unity's part, printing each callback that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxPluginExample {
   private static final String BANNER = "0123456789abcd19";
   private static final String APS_BANNER = "0123456789abcd32";
   private static final String BAD_BANNER = "not-a-unit";
   private static final String INTERSTITIAL = "fedcba9876543264";

   private static void step(String what) {
      System.out.println("Unity -> " + what);
   }

   /**
    * Runs main-looper tasks due within the next 500 ms of virtual time, so callbacks due by then
    * fire before the next step.
    */
   private static void waitForAds() {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
   }

   @Test
   public void unityPart() {
      // Sends android.util.Log output, including L's lines, to the console next to the printed
      // steps.
      ShadowLog.stream = System.out;
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      step("settings: test mode, send load latency, adaptive banner");
      PluginManager.setTestMode(true);
      PluginManager.setSendLoadLatency(true);
      PluginManager.setAdaptiveBanner(true);
      // Registers the APS SDK with this activity before the banner that carries aps_unit_id loads.
      AdRegistration.getInstance("app-key", activity);
      UnityPart unity = new UnityPart(true);

      MaxBannerClient banner = new MaxBannerClient(unity);
      step("banner load " + BANNER + " 320x50 at bottom");
      // Position 1 is bottom centre in BaseSingleBannerClient's gravity table.
      banner.load(activity, BANNER, 320, 50, 1);
      waitForAds();
      step("banner show, click, hide, destroy");
      banner.show(BANNER);
      ViewGroup content = activity.findViewById(android.R.id.content);
      // Index 0 holds this banner only while it is the sole view added to content so far.
      View view = content.getChildAt(0);
      System.out.println("banner view shown: " + (view.getVisibility() == View.VISIBLE));
      view.performClick();
      banner.hide(BANNER);
      banner.destroy(BANNER);
      // Printed after destroy has removed the view from content.
      System.out.println("banner views left: " + content.getChildCount());

      Bundle apsExtras = new Bundle();
      apsExtras.putString("aps_unit_id", "3f1c8a52-7e4b-4d2a-9c61-0b5e8f2d7a14");
      apsExtras.putString("mediation_tag", "level_end");
      // Extras are stored per unit id, so only APS_BANNER carries them.
      banner.setExtraParameters(APS_BANNER, apsExtras);
      step("banner load " + APS_BANNER + " 728x90 at top with aps_unit_id");
      // Position 0 is top centre.
      banner.load(activity, APS_BANNER, 728, 90, 0);
      waitForAds();
      banner.show(APS_BANNER);
      banner.destroy(APS_BANNER);
      step("banner load " + BAD_BANNER);
      banner.load(activity, BAD_BANNER, 320, 50, 1);
      waitForAds();

      MaxInterstitialClient interstitial = new MaxInterstitialClient(unity);
      step("interstitial show before load (a mistake)");
      // Shown before any load, so the printed output includes the failure Unity receives in that
      // case.
      interstitial.show(activity, INTERSTITIAL);
      Bundle extras = new Bundle();
      extras.putString("show_scene", "game_over");
      extras.putString("custom_data", "round=3");
      interstitial.setExtraParameters(INTERSTITIAL, extras);
      step("interstitial load " + INTERSTITIAL);
      interstitial.load(activity, INTERSTITIAL);
      waitForAds();
      System.out.println("interstitial ready: " + interstitial.isReady(INTERSTITIAL));
      step("interstitial show");
      interstitial.show(activity, INTERSTITIAL);
      waitForAds();
      interstitial.destroy(INTERSTITIAL);
      step("mediation debugger");
      // Opened last, so its log output follows all the ad steps.
      ApplovinCfg.showDebug(activity);
   }
}
