package com.welvavan.sdk.framework.base.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class UtilsBitmap {

    /**
     * A rectangle filled with the colour, its corners rounded by the radius in pixels.
     */
    public static Drawable getStrokeRectDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A rectangle with a one-dip stroke, filled with pressedColor while pressed and with color
     * otherwise; each corner has its own radius in pixels.
     */
    public static Drawable getStrokeRectDrawable(int color, int pressedColor, int strokeColor, int topLeftRadius,
                                                 int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        // GradientDrawable takes two radii per corner, x then y. The corners go top-left,
        // top-right, bottom-right, bottom-left.
        float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        StateListDrawable drawable = new StateListDrawable();
        // The first matching state wins, so pressed must come before the empty set, which matches
        // every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, strokeRect(pressedColor, strokeColor, radii));
        drawable.addState(new int[0], strokeRect(color, strokeColor, radii));
        return drawable;
    }

    private static GradientDrawable strokeRect(int color, int strokeColor, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // This is one dip in pixels, rounded: a density of 2.75 gives a 3 px stroke. It uses the
        // system density, not a context's.
        drawable.setStroke(Math.round(Resources.getSystem().getDisplayMetrics().density), strokeColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
