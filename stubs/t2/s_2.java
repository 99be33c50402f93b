// Stand-in for the Mobile Ads SDK's flag reader (shrunk name).
package t2;

import com.google.android.gms.internal.ads.ax;

public final class s_2 {
    private static final s_2 INSTANCE = new s_2();

    public static s_2 c() {
        return INSTANCE;
    }

    public Object b(ax flag) {
        return flag.e();
    }
}
