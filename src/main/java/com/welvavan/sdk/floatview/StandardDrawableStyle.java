/*
 * Each method builds a new drawable on every call, so each view gets its own instance and no
 * drawable state is shared.
 */
package com.welvavan.sdk.floatview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The panel's shared backgrounds.
 */
public class StandardDrawableStyle {

    /**
     * A two-colour gradient running left to right.
     */
    public static Drawable generateTitleBackgroundDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#1FB85C"), Color.parseColor("#2BD97A")});
    }

    /**
     * An oval with a solid fill, sized by the view that holds it.
     */
    public static Drawable generateRedDotDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#F44336"));
        return drawable;
    }
}
