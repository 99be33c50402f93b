// Stand-in for the Mobile Ads SDK's rewarded ad (shrunk name): loads at once, shows nothing.
package d3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import m2.f_2;
import m2.k_2;

public class b_2 {
    private k_2 callback;

    b_2() {
    }

    public static void a(Context context, String adUnitId, f_2 request, c_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new b_2()));
    }

    public void b(k_2 callback) {
        this.callback = callback;
    }

    /** Reports shown, then a reward of one, then dismissed. */
    public void c(Activity activity, d_2 rewardListener) {
        callback.e();
        rewardListener.a(new a_2(1, "reward"));
        callback.b();
    }
}
