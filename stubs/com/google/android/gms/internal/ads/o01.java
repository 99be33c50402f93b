// Stand-in for a Mobile Ads SDK internal type (shrunk name), named by l11.
package com.google.android.gms.internal.ads;

public class o01 {
}
