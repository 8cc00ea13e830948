/*
 * Tab strip for a ViewPager inside a horizontal scroll view. setViewPager builds one TextView tab
 * per adapter page in a centred LinearLayout and hooks a page listener that records the current
 * position and swipe offset. updateTabStyles applies size, colour, bold and padding to every tab,
 * and onDraw paints an underline across the tabs, dividers between them and a rounded indicator
 * under the current one. Setters that affect tab text restyle the tabs, and the others only
 * redraw. A delegate set by setOnPageChangeListener gets every pager callback after the strip's
 * own handling.
 */
package com.welvavan.sdk.framework.base.widget.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: a tab with each page's title, the selected one marked by an indicator
 * bar under it; a tap on a tab selects its page.
 */
public class PagerSlidingIndicator extends HorizontalScrollView {
    /**
     * The index of each child equals its page position; updateTabStyles and onDraw both rely on
     * that.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * mCurrentPosition is the page at the left of a swipe, and the offset is the fraction from 0
     * towards the next page.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    /**
     * Sizes here are raw pixels and are not scaled by density.
     */
    private int mTextSize = 28;
    private int mTextColor = Color.GRAY;
    /**
     * Whether the selected tab's text takes the indicator's colour.
     */
    private boolean mIndicatorTextColor;
    private int mDividerColor = Color.LTGRAY;
    /**
     * Whether the indicator follows the pages while they are being swiped.
     */
    private boolean mIndicatorOffset;
    /**
     * Whether the indicator is half as wide as its tab's text, rather than as wide as the tab.
     */
    private boolean mHalfOfTextLength;
    private boolean mIndicatedIsFakeBoldText;
    private int mUnderlineHeight = 2;
    private int mIndicatorHeight = 6;
    private int mIndicatorRadius;
    private int mIndicatorColor = Color.WHITE;
    private int mTabPaddingLeftRight = 24;

    public PagerSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to at least the strip's width, so that its centre gravity can
        // centre tabs that are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since it paints the underline, dividers and indicator.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setGravity(Gravity.CENTER);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stores the swipe state so that onDraw can slide the indicator between tabs.
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Clears the offset so the indicator settles exactly under the selected tab.
                mCurrentPositionOffset = 0;
                updateTabStyles();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The pager needs its adapter before this call. The tabs are rebuilt from it here only, so
        // a later change in the page count is not shown.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click listener needs its own final copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Takes the pager's current page now, because no page callback fires until the pager
        // moves.
        mCurrentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == mCurrentPosition;
            tab.setSelected(selected);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // The selected tab takes the indicator colour only when mIndicatorTextColor is set;
            // otherwise every tab uses mTextColor.
            tab.setTextColor(selected && mIndicatorTextColor ? mIndicatorColor : mTextColor);
            tab.getPaint().setFakeBoldText(selected && mIndicatedIsFakeBoldText);
            tab.setPadding(mTabPaddingLeftRight, 0, mTabPaddingLeftRight, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // With no tabs, getChildAt below would return null.
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        mPaint.setColor(mTextColor);
        // The underline uses the text colour and spans the whole tab container, not just the
        // visible part.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        mPaint.setColor(mDividerColor);
        // Each tab except the last gets a 1-pixel divider at its right edge, from a quarter to
        // three quarters of the height: 20 to 60 at a height of 80.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, mPaint);
        }

        TextView currentTab = (TextView) mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Interpolates toward the next tab by the offset. At 0.25, with the current tab at 0–100
        // and the next at 100–180, the bar spans 25–120.
        if (mIndicatorOffset && mCurrentPositionOffset > 0 && mCurrentPosition < tabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += (nextTab.getLeft() - left) * mCurrentPositionOffset;
            right += (nextTab.getRight() - right) * mCurrentPositionOffset;
        }
        if (mHalfOfTextLength) {
            float center = (left + right) / 2;
            // Keeps the centre and spans a quarter of the text width on each side, so the bar is
            // half the text's width. With text 80 wide and a tab at 0–120, it spans 40–80. The
            // width comes from the current tab's text even mid-swipe.
            float quarterText = currentTab.getPaint().measureText(currentTab.getText().toString()) / 4;
            left = center - quarterText;
            right = center + quarterText;
        }
        mPaint.setColor(mIndicatorColor);
        mRect.set(left, height - mIndicatorHeight, right, height);
        canvas.drawRoundRect(mRect, mIndicatorRadius, mIndicatorRadius, mPaint);
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setIndicatorTextColor(boolean indicatorTextColor) {
        mIndicatorTextColor = indicatorTextColor;
        updateTabStyles();
    }

    /**
     * The divider colour is used only in onDraw, so a redraw is enough.
     */
    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public void setIndicatorOffset(boolean indicatorOffset) {
        mIndicatorOffset = indicatorOffset;
        invalidate();
    }

    public void setHalfOfTextLength(boolean halfOfTextLength) {
        mHalfOfTextLength = halfOfTextLength;
        invalidate();
    }

    public void setIndicatedIsFakeBoldText(boolean fakeBoldText) {
        mIndicatedIsFakeBoldText = fakeBoldText;
        updateTabStyles();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorRadius(int indicatorRadiusPx) {
        mIndicatorRadius = indicatorRadiusPx;
        invalidate();
    }

    /**
     * Restyles the tabs because the selected tab's text may use the indicator colour.
     */
    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }
}
