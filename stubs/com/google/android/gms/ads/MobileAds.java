// Stand-in for the Mobile Ads SDK's MobileAds: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** The stand-in's ads take no request configuration. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
