/*
 * An immutable id and name pair, passed to the ad clients' constructors and kept as mPlatform.
 */
package com.unity3d.ads.plugins.core;

public class Platform {
   private final int mId;
   private final String mName;

   public Platform(int id, String name) {
      this.mId = id;
      this.mName = name;
   }

   public int getId() {
      return this.mId;
   }

   public String getName() {
      return this.mName;
   }
}
