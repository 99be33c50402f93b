/*
 * A loaded rewarded ad whose show only reports a failure to show, through the callback set before,
 * with no shown, reward or dismissed calls, so tests can reach the show-failure path.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** A loaded rewarded ad that fails to show. */
public class FailingRewardAd extends RewardedAd {
    private FullScreenContentCallback callback;

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Throws a NullPointerException if setFullScreenContentCallback was not called first.
        callback.onAdFailedToShowFullScreenContent(new AdError());
    }
}
