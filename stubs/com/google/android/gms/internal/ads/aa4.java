// Stand-in for a Mobile Ads SDK internal type (shrunk name) that ll1 hands on.
package com.google.android.gms.internal.ads;

public class aa4 {
    public Object a;
}
