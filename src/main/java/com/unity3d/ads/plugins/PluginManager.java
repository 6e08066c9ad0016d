/*
 * Three static switches that the ad code reads through the getters: test mode, whether load
 * latency is sent, and adaptive banners. Each setter overwrites its flag, so every reader in the
 * process sees whichever value was set last.
 */
package com.unity3d.ads.plugins;

/**
 * The plug-in's settings, set by Unity at start; all off by default.
 */
public final class PluginManager {
   private static boolean sTestMode;
   private static boolean sSendLoadLatency;
   private static boolean sAdaptiveBanner;

   private PluginManager() {
   }

   public static void setTestMode(boolean testMode) {
      sTestMode = testMode;
   }

   public static void setSendLoadLatency(boolean sendLoadLatency) {
      sSendLoadLatency = sendLoadLatency;
   }

   public static void setAdaptiveBanner(boolean adaptiveBanner) {
      sAdaptiveBanner = adaptiveBanner;
   }

   public static boolean isTestMode() {
      return sTestMode;
   }

   public static boolean isSendLoadLatency() {
      return sSendLoadLatency;
   }

   public static boolean adaptiveBanner() {
      return sAdaptiveBanner;
   }
}
