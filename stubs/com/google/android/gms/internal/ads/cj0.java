// Stand-in for the Mobile Ads SDK's executors (shrunk name).
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class cj0 {
    /** Runs each task on the main looper. */
    public static final Executor b = task -> new Handler(Looper.getMainLooper()).post(task);
}
