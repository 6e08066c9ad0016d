/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt: the mediation debugger answers with a log line.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk(context.getApplicationContext());
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown for " + context.getPackageName());
    }
}
