// Stand-in for the Mobile Ads SDK's RewardedAd: loads at once, shows nothing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;

    RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        // Never fails and ignores the unit id and request, unlike the SDK's network load.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports shown, then a reward of one, then dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // All three calls run synchronously within show.
        callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        callback.onAdDismissedFullScreenContent();
    }
}
