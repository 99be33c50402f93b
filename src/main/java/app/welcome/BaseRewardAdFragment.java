/*
 * Keeps one rewarded ad loaded for all subclasses and shows it on request, passing the outcome to
 * subclass hooks. The ad sits in a static field, so it outlives any one fragment. loadRewardAd
 * fills that field; dismissal or a failed show clears it and starts the next load. A reward of 0
 * with a null type tells the subclass that nothing was earned.
 */
package app.welcome;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.david.spotit.ui.BaseFragment;

public abstract class BaseRewardAdFragment extends BaseFragment {
    /**
     * Null while no ad is ready; loadRewardAd returns early whenever it is set.
     */
    private static RewardedAd
            rewardAd;

    public abstract void onRewardGranted(int count, String type);

    private void handleEarnedReward(RewardItem reward) {
        Log.d("BaseRewardAdFragment", "The user earned the reward: " + reward.getAmount() + " * " + reward.getType());

        onRewardGranted(reward.getAmount(), reward.getType());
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
        if (rewardAd != null) return;

        // No context means the fragment is detached, and requireActivity below would throw.
        if (getContext() == null) return;

        // Request a new ad if one isn't already loaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(requireActivity(), "YOUR_REWARDED_AD_UNIT_ID", adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("BaseRewardAdFragment", loadAdError.getMessage());
                        rewardAd = null;
                        // A failed load starts another load right away, as long as the fragment is
                        // still attached.
                        loadRewardAd();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardAd = ad;
                        Log.d("BaseRewardAdFragment", "Ad was loaded.");
                    }
                });
    }

    public void showRewardAd() {
        if (rewardAd == null) {
            Log.d("BaseRewardAdFragment", "The rewarded ad wasn't ready yet.");
            // Without a ready ad, the subclass hears at once that no reward was earned; no new
            // load starts from here.
            onRewardGranted(0,null);
            return;
        }
        Log.d("BaseRewardAdFragment", "showRewardAd() called");
        rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("BaseRewardAdFragment", "Ad was dismissed.");

                // Cleared before reloading, since loadRewardAd returns at once while an ad is
                // still held.
                rewardAd = null;

                loadRewardAd();

                onRewardAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("BaseRewardAdFragment", "Ad failed to show.");

                // An ad that failed to show is cleared too, and the next load starts.
                rewardAd = null;

                loadRewardAd();

                onRewardGranted(0, null);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("BaseRewardAdFragment", "Ad was shown.");

                BaseRewardAdFragment.this.onRewardAdShown();
            }
        });
        // Earning the reward calls handleEarnedReward, which forwards the amount and type to
        // onRewardGranted.
        rewardAd.show(getActivity(), reward -> handleEarnedReward(reward));
    }
}
