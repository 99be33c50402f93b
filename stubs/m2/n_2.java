// Stand-in for the Mobile Ads SDK's entry point (shrunk name): no ad service is reached.
package m2;

import android.content.Context;

public final class n_2 {
    public static void a(Context context, r2.c_2 listener) {
        listener.a(new r2.b_2());
    }

    /** The stand-in's ads take no request configuration. */
    public static void b(s_2 configuration) {
    }
}
