/*
 * Robolectric checks of the MAX clients against a recording UnityPart: banner placement and
 * events, refresh while shown, APS bids and destroy, interstitial show rules and overlapping
 * loads, format mapping, load-latency JSON and test-mode extras. Timing comes from idling the main
 * looper by virtual milliseconds, so each wait decides which posted callbacks have run.
 * assertCalls compares only the first word of each recorded call. The @After hook turns two of
 * PluginManager's static switches back off so they do not leak into the next test.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.PluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState.AD_LOADED;
import static com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState.AD_LOAD_NOT_ATTEMPTED;
import static com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaxPluginTest {
   /**
    * JUnit builds a new instance for each test, so every test gets a fresh activity, recorder and
    * empty content view.
    */
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
   private final UnityPart unity = new UnityPart(false);
   private final ViewGroup content = activity.findViewById(android.R.id.content);

   @After
   public void settingsOff() {
      PluginManager.setTestMode(false);
      PluginManager.setSendLoadLatency(false);
   }

   private static void idle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   private void assertCalls(String... calls) {
      // Cuts each call at its first space; for example, "OnAdPaid 00000000000000a1 micros=16100
      // {..." becomes "OnAdPaid".
      List<String> names = unity.calls.stream().map(c -> c.replaceAll(" .*", "")).collect(java.util.stream.Collectors.toList());
      assertEquals(Arrays.asList(calls), names);
   }

   @Test
   public void bannerLoadsAtItsPositionAndReportsEvents() {
      MaxBannerClient banner = new MaxBannerClient(unity);
      // Position 5 maps to bottom right. runOnUiThread runs at once on the test's main thread, so
      // the view is expected in content, still hidden, before any idling.
      banner.load(activity, "00000000000000a1", 300, 250, 5);
      View view = content.getChildAt(0);
      assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
      assertEquals(View.GONE, view.getVisibility());
      idle(200);
      // Indexes 0 and 2 pin the order: load first, impression second, paid third.
      assertTrue(unity.calls.get(0), unity.calls.get(0).startsWith("OnAdLoaded 00000000000000a1 revenue=16.1 {"));
      assertTrue(unity.calls.get(2), unity.calls.get(2).startsWith("OnAdPaid 00000000000000a1 micros=16100 {"));
      // One click is expected to report the click, then detail opened and detail closed.
      view.performClick();
      assertCalls("OnAdLoaded", "OnAdImpression", "OnAdPaid", "OnAdClicked", "OnBannerDetailOpened", "OnBannerDetailClosed");

      banner.load(activity, "bad", 320, 50, 0);
      idle(200);
      // Index 6 follows the six events of the first banner; the failure carries code 204 and
      // network code -1.
      assertEquals("OnAdFailedToLoad bad 204 No fill network=-1 invalid ad unit id bad latency=null", unity.calls.get(6));
      // Loading the first unit id again is expected to throw IllegalArgumentException right away.
      assertThrows(IllegalArgumentException.class, () -> banner.load(activity, "00000000000000a1", 320, 50, 0));
   }

   @Test
   public void shownBannerRefreshesUntilHidden() {
      MaxBannerClient banner = new MaxBannerClient(unity);
      banner.load(activity, "00000000000000b2", 320, 50, 0);
      idle(200);
      banner.show("00000000000000b2");
      assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
      // 10.2 s of shown time is expected to add exactly three events to the three from the load,
      // which is one refresh.
      idle(10_200);
      assertEquals(6, unity.calls.size());
      banner.hide("00000000000000b2");
      assertEquals(View.GONE, content.getChildAt(0).getVisibility());
      // 20 s while hidden brings no new events, so refresh stops once the banner is hidden.
      idle(20_000);
      assertEquals(6, unity.calls.size());
   }

   @Test
   public void bannerBidsThenDestroyEndsIt() {
      AdRegistration.getInstance("key", activity);
      MaxBannerClient banner = new MaxBannerClient(unity);
      Bundle extras = new Bundle();
      extras.putString("aps_unit_id", "3f1c8a52-7e4b-4d2a-9c61-0b5e8f2d7a14");
      banner.setExtraParameters("00000000000000c3", extras);
      banner.load(activity, "00000000000000c3", 728, 90, 0);
      View first = content.getChildAt(0);
      // Destroy right after load, before any idling, removes the view at once, and the pending
      // load then reports the destroyed error instead of loading.
      banner.destroy("00000000000000c3");
      assertEquals(0, content.getChildCount());
      idle(200);
      // The destroyed error has code -1 and the short ErrorClient form's network code 0 and nulls.
      assertEquals(Collections.singletonList("OnAdFailedToLoad 00000000000000c3 -1 Max banner ad already destroyed when load network=0 null latency=null"), unity.calls);

      banner.load(activity, "00000000000000c3", 728, 90, 0);
      // A fresh load after destroy is expected to add a new view, not reuse the old one.
      assertNotSame(first, content.getChildAt(0));
      idle(200);
      // The second event's extras are expected to name the APS network as the source.
      assertTrue(unity.calls.get(1), unity.calls.get(1).contains("\"network_name\":\"Amazon\""));
   }

   @Test
   public void interstitialShowsOnceLoaded() {
      MaxInterstitialClient interstitial = new MaxInterstitialClient(unity);
      // Show before load gives the first failure, "ad is null".
      interstitial.show(activity, "00000000000000d4");
      Bundle extras = new Bundle();
      extras.putString("show_scene", "menu");
      interstitial.setExtraParameters("00000000000000d4", extras);
      interstitial.load(activity, "00000000000000d4");
      // Show while the load is still pending gives the second failure, "not ready yet".
      interstitial.show(activity, "00000000000000d4");
      idle(200);
      assertTrue(interstitial.isReady("00000000000000d4"));
      interstitial.show(activity, "00000000000000d4");
      // idle(0) runs only tasks that are due now, which is enough for the show to report
      // impression, paid and close.
      idle(0);
      // Showing uses up the loaded ad, so the unit is no longer ready.
      assertFalse(interstitial.isReady("00000000000000d4"));
      assertCalls("OnAdFailedToShow", "OnAdFailedToShow", "OnAdLoaded", "OnAdImpression", "OnAdPaid", "OnAdClosed");
      assertTrue(unity.calls.get(0), unity.calls.get(0).contains("max interstitial ad is null."));
      assertTrue(unity.calls.get(1), unity.calls.get(1).contains("max interstitial ad is not ready yet."));
      // show_scene from the extras is expected under placement_name in the impression JSON.
      assertTrue(unity.calls.get(3), unity.calls.get(3).contains("\"placement_name\":\"menu\""));

      interstitial.load(activity, "00000000000000d4");
      // Destroy right after load leaves nothing ready; the next load is expected to succeed within
      // 200 ms and report OnAdLoaded as call 6.
      interstitial.destroy("00000000000000d4");
      assertFalse(interstitial.isReady("00000000000000d4"));
      interstitial.load(activity, "00000000000000d4");
      idle(200);
      assertTrue(interstitial.isReady("00000000000000d4"));
      assertEquals("OnAdLoaded", unity.calls.get(6).split(" ")[0]);
   }

   @Test
   public void interstitialLoadsInFlight() {
      MaxInterstitialClient interstitial = new MaxInterstitialClient(unity);
      interstitial.load(activity, "00000000000000e5");
      // At 31 ms the first load is still in flight, so the second is rejected; the first then
      // completes as the only OnAdLoaded.
      idle(31);
      interstitial.load(activity, "00000000000000e5");
      idle(200);
      assertCalls("OnAdFailedToLoad", "OnAdLoaded");
      assertTrue(unity.calls.get(0), unity.calls.get(0).contains("Loading multiple ads at the same time is not supported"));
   }

   @Test
   public void bannerFormats() {
      assertSame(MaxAdFormat.BANNER, ApplovinCfg.getBannerFormat(320, 50));
      assertSame(MaxAdFormat.LEADER, ApplovinCfg.getBannerFormat(728, 90));
      // For sizes other than the presets, 320x100 is expected as LEADER and 320x480 as BANNER.
      assertSame(MaxAdFormat.LEADER, ApplovinCfg.getBannerFormat(320, 100));
      assertSame(MaxAdFormat.MREC, ApplovinCfg.getBannerFormat(300, 250));
      assertSame(MaxAdFormat.BANNER, ApplovinCfg.getBannerFormat(320, 480));
   }

   @Test
   public void loadLatencyAndErrorsFollowTheSettings() {
      Bundle noPlacement = new Bundle();
      MaxNetworkResponseInfo loaded = new MaxNetworkResponseInfo(AD_LOADED, () -> "A", null, 7);
      MaxNetworkResponseInfo failed = new MaxNetworkResponseInfo(FAILED_TO_LOAD, null, noPlacement, 9);
      MaxNetworkResponseInfo skipped = new MaxNetworkResponseInfo(AD_LOAD_NOT_ATTEMPTED, null, null, 0);
      // The response list holds a loaded entry, a null, a failed entry and a skipped entry.
      MaxErrorImpl error = new MaxErrorImpl(204, "No fill", 3, "net", () -> Arrays.asList(loaded, null, failed, skipped));
      // With the latency switch off, the error carries no latency at all.
      assertNull(ApplovinCfg.ToErrorClientForAdLoadFailed(error).getLoadLatency());

      PluginManager.setSendLoadLatency(true);
      // A null provider, a null list and a list of only nulls each give null, not an empty array.
      assertNull(ApplovinCfg.buildAdLoadLatency(null));
      assertNull(ApplovinCfg.buildAdLoadLatency(() -> null));
      assertNull(ApplovinCfg.buildAdLoadLatency(() -> Collections.singletonList(null)));
      IErrorClient client = ApplovinCfg.ToErrorClientForAdLoadFailed(error);
      assertEquals("204 No fill 3 net", client.getCode() + " " + client.getMessage() + " " + client.getNetworkCode() + " " + client.getNetworkMessage());
      // In the expected JSON the null entry is dropped. Each entry keeps its latency and gets
      // network_name only when one is present. The empty Bundle gives an empty placement_id, and
      // load_status is -2, -3 and -1 for loaded, failed and not attempted.
      assertEquals("[{\"latency\":7,\"network_name\":\"A\",\"load_status\":-2},{\"latency\":9,\"placement_id\":\"\",\"load_status\":-3},"
         + "{\"latency\":0,\"load_status\":-1}]", client.getLoadLatency());
   }

   @Test
   public void testModeAddsCreativeExtras() {
      PluginManager.setTestMode(true);
      MaxBannerClient banner = new MaxBannerClient(unity);
      banner.load(activity, "00000000000000f6", 320, 50, 0);
      idle(200);
      // Test mode is expected to add a creative_id to the impression extras. Call 0, the load
      // event, has no load_latency because that switch is off.
      assertTrue(unity.calls.get(1), unity.calls.get(1).contains("\"creative_id\":\"creative_00000000\""));
      assertFalse(unity.calls.get(0).contains("load_latency"));
      ApplovinCfg.showDebug(activity);
      // Opening the debugger in test mode is expected to write exactly one AppLovinSdk log line.
      assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
   }
}
