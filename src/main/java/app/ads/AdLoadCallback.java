package app.ads;

import com.google.android.gms.ads.LoadAdError;

/** The result of an AdLoader.load. */
public abstract class AdLoadCallback {
  /** Failed to load. */
  public void onAdFailedToLoad(LoadAdError loadAdError) {
  }

  /** Loaded. */
  public void onAdLoaded(AdLoader ad) {
  }
}
