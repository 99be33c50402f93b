// Stand-in for the Mobile Ads SDK's flags (shrunk name): a flag and its value.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class ax {
    /** Sends interstitial loads through the executor. */
    public static final ax v8 = new ax(true);

    private final Object value;

    ax(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }

    /** Flags are fixed here, so there is nothing to read from the context. */
    public static void c(Context context) {
    }
}
