// Stand-in for the Mobile Ads SDK's ad size.
package ads;

import android.content.Context;
import android.util.TypedValue;

public enum AdSizeProvider {
    BANNER(50);

    private final int heightDp;

    AdSizeProvider(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
    }
}
