/*
 * Stand-in for SafeDK's bridge, an ad service that is not rebuilt: it destroys the view.
 */
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
