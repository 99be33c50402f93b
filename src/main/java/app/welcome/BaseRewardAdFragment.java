package app.welcome;

import android.os.Bundle;
import android.util.Log;

import d3.b_2;

import m2.k_2;

import com.david.spotit.ui.BaseFragment;

/**
 * Rewarded-ad base. Callers always get onRewardGranted, with (0, null) whenever no reward can be
 * given.
 */
public abstract class BaseRewardAdFragment extends BaseFragment {
    /**
     * Static, so one loaded ad is shared by every instance and subclass.
     */
    private static b_2
            rewardAd;

    public abstract void onRewardGranted(int count, String type);

    private void handleEarnedReward(d3.a_2 reward) {
        Log.d("BaseRewardAdFragment", "The user earned the reward: " + reward.b() + " * " + reward.a());

        onRewardGranted(reward.b(), reward.a());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadRewardAd();
    }

    public void onRewardAdShown() {
    }

    public abstract void onRewardAdDismissed();

    public void loadRewardAd() {
        // Keeps at most one loaded ad. The next load starts once it is used.
        if (rewardAd != null) return;

        // Loading needs an attached context.
        if (getContext() == null) return;

        // Request a new ad if one isn't already loaded.
        m2.f_2 adRequest = new m2.f_2.a_2().c();
        b_2.a(requireActivity(), "YOUR_REWARDED_AD_UNIT_ID", adRequest,
                new d3.c_2() {
                    @Override
                    public void a(m2.l_2 loadAdError) {
                        Log.d("BaseRewardAdFragment", loadAdError.c());
                        rewardAd = null;
                        // A failed load requests again straight away.
                        loadRewardAd();
                    }

                    @Override
                    public void b(b_2 ad) {
                        rewardAd = ad;
                        Log.d("BaseRewardAdFragment", "Ad was loaded.");
                    }
                });
    }

    public void showRewardAd2() {
        if (rewardAd == null) {
            Log.d("BaseRewardAdFragment", "The rewarded ad wasn't ready yet.");
            // No ad ready is reported as a zero reward so the caller is not left waiting.
            onRewardGranted(0,null);
            return;
        }
        Log.d("BaseRewardAdFragment", "showRewardAd() called");
        rewardAd.b(new k_2() {
            @Override
            public void b() {
                Log.d("BaseRewardAdFragment", "Ad was dismissed.");

                // An ad is shown only once. It is cleared and the next load starts before the
                // subclass is notified.
                rewardAd = null;

                loadRewardAd();

                onRewardAdDismissed();
            }

            @Override
            public void c(m2.a_2 adError) {
                Log.d("BaseRewardAdFragment", "Ad failed to show.");

                // An ad that failed to show is cleared too, and the next load starts.
                rewardAd = null;

                loadRewardAd();

                onRewardGranted(0, null);
            }

            @Override
            public void e() {
                Log.d("BaseRewardAdFragment", "Ad was shown.");

                BaseRewardAdFragment.this.onRewardAdShown();
            }
        });
        // The callbacks are set above before showing, so dismissal and failure reach them.
        rewardAd.c(getActivity(), reward -> handleEarnedReward(reward));
    }
}
