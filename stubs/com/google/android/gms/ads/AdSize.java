// Stand-in for the Mobile Ads SDK's AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public enum AdSize {
    /**
     * Only BANNER exists here, unlike the SDK's many sizes.
     */
    BANNER(50);

    private final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
    }
}
