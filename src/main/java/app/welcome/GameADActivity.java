package app.welcome;

import android.os.Bundle;
import android.util.Log;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;

import m2.f_2;
import m2.k_2;
import m2.s_2;

/**
 * Keeps at most one interstitial ad and loads the next one as soon as one is shown.
 */
public 
abstract class GameADActivity extends BaseGameActivity {
    private AdLoader interstitialAd;

    private void loadInterstitialAd() {
        var adRequest = new f_2.a_2().c();
        AdLoader.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new AdLoadCallback() {
                    @Override
                    public void a(m2.l_2 loadAdError) {
                        Log.i("GameADActivity", loadAdError.c());
                        // A failed load leaves the field null. The next showInterstitialAd starts
                        // another load.
                        interstitialAd = null;
                    }

                    @Override
                    public void b(AdLoader interstitialAd) {
                        GameADActivity.this.interstitialAd = interstitialAd;
                        Log.i("GameADActivity", "onAdLoaded");

                    }
                });
    }

    /**
     * Returns false and starts a load when no ad is ready. In that case onDismissed never runs and
     * the caller must continue on its own.
     */
    public boolean showInterstitialAd(Runnable onDismissed) {
        if (interstitialAd == null) {
            loadInterstitialAd();
            return false;
        }

        interstitialAd.setFullScreenCallback(new k_2() {
            @Override
            public void b() {
                Log.d("TAG", "The ad was dismissed.");
                if (onDismissed != null) onDismissed.run();
            }

            @Override
            public void c(m2.a_2 adError) {
                Log.d("TAG", "The ad failed to show.");
                // An ad that failed to show is not tried again; the replacement loads at once.
                GameADActivity.this.interstitialAd = null;
                loadInterstitialAd();
                if (onDismissed != null) onDismissed.run();
            }

            @Override
            public void e() {
                Log.d("TAG", "The ad was shown.");
                // Cleared when shown so the same ad is never shown twice. The replacement loads at
                // once.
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

        m2.n_2.b(new s_2.a_2().b(1).a());

        m2.n_2.a(this, new r2.c_2() {
            @Override
            public void a(r2.b_2 initializationStatus) {
                Log.d("GameADActivity", "onInitializationComplete() called with: initializationStatus");
            }
        });

        // The first ad is requested at creation so it can be ready for the first
        // showInterstitialAd.
        loadInterstitialAd();
    }
}
