package d3;

import android.app.Activity;

import m2.k_2;

/** A loaded rewarded ad that fails to show. */
public class FailingRewardAd extends b_2 {
    private k_2 callback;

    @Override
    public void b(k_2 callback) {
        this.callback = callback;
    }

    @Override
    public void c(Activity activity, d_2 rewardListener) {
        callback.c(new m2.a_2());
    }
}
