// Stand-in for a Mobile Ads SDK internal type (shrunk name) that ll1 calls; d does nothing here.
package com.google.android.gms.internal.ads;

public final class ca4 {
    public static void d(Object a, int flag) {
    }
}
