/*
 * Adds interstitial ads on top of the Play Games sign-in in BaseGameActivity. onCreate configures
 * and initializes the mobile ads library and starts the first load. showInterstitialAd shows the
 * held ad, clears the field once the ad is on screen or fails, and loads the next. Its boolean
 * result tells the caller whether to wait for the dismissal callback.
 */
package app.welcome;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;

public 
abstract class GameADActivity extends BaseGameActivity {
    /**
     * Holds at most one loaded ad. It is null while none is ready, including between showing one
     * and the next load completing.
     */
    private AdLoader interstitialAd;

    private void loadInterstitialAd() {
        var adRequest = new AdRequest.Builder().build();
        AdLoader.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new AdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("GameADActivity", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(AdLoader interstitialAd) {
                        GameADActivity.this.interstitialAd = interstitialAd;
                        Log.i("GameADActivity", "onAdLoaded");

                    }
                });
    }

    /**
     * With no ad, it starts a load and returns false, so the caller proceeds on its own. True
     * means onDismissed will run once the ad closes or fails to show. A null onDismissed is
     * allowed.
     */
    public boolean showInterstitialAd(Runnable onDismissed) {
        if (interstitialAd == null) {
            loadInterstitialAd();
            return false;
        }

        interstitialAd.setFullScreenCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                if (onDismissed != null) onDismissed.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("TAG", "The ad failed to show.");
                // An ad that failed to show is not tried again; the replacement loads at once.
                GameADActivity.this.interstitialAd = null;
                loadInterstitialAd();
                if (onDismissed != null) onDismissed.run();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("TAG", "The ad was shown.");
                // Cleared as soon as the ad shows, so the same ad is never shown twice, and the
                // next one loads while this one is on screen.
                GameADActivity.this.interstitialAd = null;
                loadInterstitialAd();
            }
        });

        interstitialAd.show(this);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().b(1).build());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("GameADActivity", "onInitializationComplete() called with: initializationStatus");
            }
        });

        // Loading here lets an early call to showInterstitialAd find an ad ready.
        loadInterstitialAd();
    }
}
