package sizing;

import android.view.View;
import android.view.ViewGroup;

public class ToastHelper {
    /** Gives the view a square size of px pixels. */
    public static void setSize(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = px;
        params.height = px;
        view.setLayoutParams(params);
    }
}
