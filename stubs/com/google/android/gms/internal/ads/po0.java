// Stand-in for the Mobile Ads SDK's socket settings (shrunk name) that oo0 applies.
package com.google.android.gms.internal.ads;

import java.net.Socket;

final class po0 {
    /** Receive buffer size; zero or less keeps the platform default. */
    int a;

    static int l(po0 config) {
        return config.a;
    }

    /** No further socket settings. */
    static void m(po0 config, Socket socket) {
    }
}
