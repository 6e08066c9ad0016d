/*
 * An immutable value holder behind IErrorClient; because the constructor is private, the two
 * create factories are the only way to build one. The short form is for an error with no network
 * detail: it sets network code 0 and null for the network message and the load latency. Nothing is
 * validated, so null messages pass through unchanged.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.IErrorClient;

public class ErrorClient implements IErrorClient {
   private final int mCode;
   private final String mMessage;
   private final int mNetworkCode;
   private final String mNetworkMessage;
   private final String mLoadLatency;

   private ErrorClient(int code, String message, int networkCode, String networkMessage, String loadLatency) {
      this.mCode = code;
      this.mMessage = message;
      this.mNetworkCode = networkCode;
      this.mNetworkMessage = networkMessage;
      this.mLoadLatency = loadLatency;
   }

   public static IErrorClient create(int code, String message) {
      return create(code, message, 0, null, null);
   }

   public static IErrorClient create(int code, String message, int networkCode, String networkMessage, String loadLatency) {
      return new ErrorClient(code, message, networkCode, networkMessage, loadLatency);
   }

   public int getCode() {
      return this.mCode;
   }

   public String getMessage() {
      return this.mMessage;
   }

   public int getNetworkCode() {
      return this.mNetworkCode;
   }

   public String getNetworkMessage() {
      return this.mNetworkMessage;
   }

   public String getLoadLatency() {
      return this.mLoadLatency;
   }
}
