/*
 * Static entry point for loading an ad, plus abstract show and display hooks for subclasses. load
 * validates its arguments on the main thread. It then either hands the same s50 call to a
 * background executor as an AdLoadTask or runs it inline.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.ax;
import com.google.android.gms.internal.ads.cj0;
import com.google.android.gms.internal.ads.qy;
import com.google.android.gms.internal.ads.s50;

public abstract class AdLoader {

  public static void load(
      final Context context,
      final String adUnitId,
      final AdRequest adRequest,
      final AdLoadCallback loadCallback) {
    Preconditions.checkNotNull(context, "Context cannot be null.");
    Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
    Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
    Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.");
    // Throws when called off the main UI thread; the four null checks run first, so a null
    // argument is reported before a wrong thread.
    Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
    ax.c(context);
    // The load moves to cj0.b only when both qy.f and ax.v8 read true; otherwise it runs
    // synchronously below, where an IllegalStateException is not caught.
    if (((Boolean) qy.f.e()).booleanValue()) {
      if (((Boolean) t2.s_2.c().b(ax.v8)).booleanValue()) {
        cj0.b.execute(new AdLoadTask(context, adUnitId, adRequest, loadCallback));
        return;
      }
    }
    new s50(context, adUnitId).e(adRequest.a(), loadCallback);
  }

  public abstract void show(Activity activity);

  public abstract void setFullScreenCallback(FullScreenContentCallback fullScreenContentCallback);

  public abstract void setImmersiveMode(boolean mode);
}
