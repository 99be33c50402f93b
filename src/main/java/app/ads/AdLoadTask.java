/*
 * Wraps one ad-load call in a Runnable so it can run away from the caller's thread. run builds an
 * s50 from the stored context and ad unit id and passes it request.a() and the callback. An
 * IllegalStateException is reported through zc0 under "InterstitialAd.load" instead of escaping.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.s50;
import com.google.android.gms.internal.ads.zc0;

/** Run this to load the ad. */
public final class AdLoadTask implements Runnable {
  public final AdLoadCallback callback;
  public final Context context;
  public final String adUnitId;
  public final AdRequest request;

  public AdLoadTask(Context context, String adUnitId, AdRequest request, AdLoadCallback callback) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    try {
      new s50(context, adUnitId).e(request.a(), callback);
    } catch (IllegalStateException e) {
      zc0.c(context).a(e, "InterstitialAd.load");
    }
  }
}
