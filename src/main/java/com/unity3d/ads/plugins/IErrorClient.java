package com.unity3d.ads.plugins;

/**
 * An ad error as Unity reads it; getLoadLatency is the waterfall latency JSON, or null.
 */
public interface IErrorClient {
   int getCode();

   String getMessage();

   int getNetworkCode();

   String getNetworkMessage();

   String getLoadLatency();
}
