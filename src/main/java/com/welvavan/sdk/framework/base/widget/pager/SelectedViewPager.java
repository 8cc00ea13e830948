/*
 * Makes swiping switchable on a ViewPager: while the flag is false, neither interception nor touch
 * events reach the pager, so pages change only through calls from code.
 */
package com.welvavan.sdk.framework.base.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, leaving page changes to the code.
 */
public class SelectedViewPager extends ViewPager {
    private boolean mIsCanScroll = true;

    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, super is never called, so the pager never starts a drag and
        // touches fall through to its children.
        return mIsCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsCanScroll && super.onTouchEvent(ev);
    }
}
