// Stand-in for the Mobile Ads SDK's interstitial loader (shrunk name): loads at once, shows nothing.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;

public final class s50 {
    public s50(Context context, String adUnitId) {
    }

    public void e(AdRequest request, AdLoadCallback callback) {
        // Succeeds at once inside e and ignores the request, while the SDK's loads complete later
        // over the network.
        callback.onAdLoaded(new Interstitial());
    }

    private static final class Interstitial extends AdLoader {
        private FullScreenContentCallback callback;

        /** Reports shown, then dismissed. */
        @Override
        public void show(Activity activity) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }

        @Override
        public void setFullScreenCallback(FullScreenContentCallback fullScreenContentCallback) {
            callback = fullScreenContentCallback;
        }

        @Override
        public void setImmersiveMode(boolean mode) {
        }
    }
}
