// Stand-in for the Mobile Ads SDK's interstitial loader (shrunk name): loads at once, shows nothing.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;

import m2.f_2;
import m2.k_2;

public final class s50 {
    public s50(Context context, String adUnitId) {
    }

    public void e(f_2 request, AdLoadCallback callback) {
        callback.b(new a());
    }

    private static final class a extends AdLoader {
        private k_2 callback;

        /** Reports shown, then dismissed. */
        @Override
        public void show(Activity activity) {
            callback.e();
            callback.b();
        }

        @Override
        public void setFullScreenCallback(k_2 fullScreenContentCallback) {
            callback = fullScreenContentCallback;
        }

        @Override
        public void setImmersiveMode(boolean mode) {
        }
    }
}
