/*
 * NetworkImageView that, when its type is TYPE_CIRCLE, clips drawing to the largest circle centred
 * in the view before the image is drawn. Any other type, including the default -1, draws the image
 * unclipped. setType redraws at once.
 */
package com.welvavan.sdk.framework.base.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn inside a circle when its type is 0, and whole otherwise.
 */
public class RoundImageView extends NetworkImageView {
    public static final int TYPE_CIRCLE = 0;

    private final Path mClipPath = new Path();
    private int mType = -1;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mType == TYPE_CIRCLE) {
            // The path is reused on every draw, so it must be reset, or circles from earlier sizes
            // would pile up in the clip.
            mClipPath.reset();
            // The radius is half the shorter side: a 100 by 60 view gets a circle of radius 30
            // centred at (50, 30).
            mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                    Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}
