// Stand-in for the Mobile Ads SDK's error reporter (shrunk name): logs.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class zc0 {
    public static zc0 c(Context context) {
        return new zc0();
    }

    public void a(Throwable e, String label) {
        Log.w("Ads", label, e);
    }
}
