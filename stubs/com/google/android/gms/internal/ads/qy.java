// Stand-in for the Mobile Ads SDK's flag group (shrunk name) holding the executor-load switch.
package com.google.android.gms.internal.ads;

public final class qy {
    public static final ax f = new ax(true);
}
