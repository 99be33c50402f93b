/*
 * Builds and shows a dark popup with white text next to an anchor view: the setters only record
 * settings and return the builder for chaining, and show() turns them into a new TextView and
 * PopupWindow on each call. Settings changed after a show() affect only later popups, and the
 * builder keeps no reference to the popups it returns, so dismissing one is up to the caller or
 * its click and outside-touch settings.
 */
package widget.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A small text popup beside an anchor view. */
public class TooltipBuilder {
    private final View anchor;
    private int textRes;
    /**
     * Zero means no size was set, and show() then leaves the TextView at its default text size.
     */
    private int textSizeRes;
    private int gravity = Gravity.BOTTOM;
    /**
     * Passed to setOutsideTouchable, which together with the background drawable set in show()
     * lets a touch outside close the popup.
     */
    private boolean cancelable;
    private boolean dismissOnClick;

    public TooltipBuilder(View anchor) {
        this.anchor = anchor;
    }

    public TooltipBuilder setText(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public TooltipBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TooltipBuilder setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public TooltipBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TooltipBuilder setTextSize(int dimenRes) {
        this.textSizeRes = dimenRes;
        return this;
    }

    /** Shows the popup above the anchor for Gravity.TOP, else below it. */
    public PopupWindow show() {
        Context context = anchor.getContext();
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 16, 24, 16);
        if (textSizeRes != 0) {
            // getDimension already converts the resource to pixels, so the size is applied in
            // pixel units to avoid scaling it a second time.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeRes));
        }
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        popup.setOutsideTouchable(cancelable);
        if (dismissOnClick) text.setOnClickListener(v -> popup.dismiss());
        // The text's natural height must be known before the popup is shown, because placing it
        // above the anchor subtracts that height.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // In window coordinates: for TOP the popup's bottom meets the anchor's top, e.g. an anchor
        // at y 500 with a text 60 px tall gives y 440; every other gravity puts the popup's top at
        // the anchor's bottom edge.
        int y = gravity == Gravity.TOP ? location[1] - text.getMeasuredHeight() : location[1] + anchor.getHeight();
        // NO_GRAVITY makes x and y offsets from the window's top-left corner, the same origin
        // getLocationInWindow used.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);
        return popup;
    }
}
