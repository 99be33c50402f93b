// Stand-in for a Mobile Ads SDK internal type (shrunk name) that ll1 reads a flag from.
package com.google.android.gms.internal.ads;

public interface rr1 {
    int a();
}
