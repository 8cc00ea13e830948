/*
 * Shows a benefits screen with two swipeable tabs, coupons at position 0 and gift bags at position
 * 1. onCreateView inflates the layout, then findViews binds the three views and initViews styles
 * them. initViews also wires the pager adapter and a tab-change listener that records a statistics
 * click for the selected tab. The views are bound to fields, so initViews must run after
 * findViews.
 */
package com.welvavan.sdk.floatview.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.sdk.framework.base.widget.pager.PagerSlidingIndicator;
import com.welvavan.sdk.framework.base.widget.pager.SelectedViewPager;

/**
 * 福利页面：优惠券与礼包两个标签页
 */
public class HlxBenefitsFragment extends PagerFragment {

    /**
     * Takes no arguments, so a new fragment is built with default state.
     */
    public static HlxBenefitsFragment getInstance() {
        HlxBenefitsFragment fragment = new HlxBenefitsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is looked up by resource name at runtime.
        int hlx_layout_benefits = HResources.layout("hlx_fragment_benefits");
        View view = inflater.inflate(hlx_layout_benefits, container, false);
        findViews(view);
        initViews();
        return view;
    }


    private View mTitleBarContainer;
    private PagerSlidingIndicator mSlidingIndicator;
    private SelectedViewPager mVpPager;

    private void findViews(View view) {
        mTitleBarContainer = view.findViewById(HResources.id("fl_title_bar_container"));
        mSlidingIndicator = view.findViewById(HResources.id("pager_sliding_indicator"));
        mVpPager = view.findViewById(HResources.id("vp_pager"));
    }

    private void initViews() {

        // The title bar background is built in code rather than taken from the layout.
        mTitleBarContainer.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());

        // Sizes are given in dp and converted to pixels through UtilsScreen.dipToPx, with the
        // fragment's context.
        mSlidingIndicator.setTextSize(UtilsScreen.dipToPx(getContext(), 14));
        // The #AARRGGBB form gives white with alpha 0xCD (205 of 255), so tab text is slightly
        // translucent.
        mSlidingIndicator.setTextColor(Color.parseColor("#CDFFFFFF"));
        mSlidingIndicator.setIndicatorTextColor(true);
        mSlidingIndicator.setDividerColor(Color.TRANSPARENT);
        mSlidingIndicator.setIndicatorOffset(true);
        mSlidingIndicator.setHalfOfTextLength(true);
        mSlidingIndicator.setIndicatedIsFakeBoldText(true);
        // An underline height of 0 leaves only the 3 dp indicator bar under the selected tab.
        mSlidingIndicator.setUnderlineHeight(0);
        mSlidingIndicator.setIndicatorHeight(UtilsScreen.dipToPx(getContext(), 3));
        mSlidingIndicator.setIndicatorRadius(UtilsScreen.dipToPx(getContext(), 3));
        mSlidingIndicator.setIndicatorColor(Color.WHITE);
        mSlidingIndicator.setTabPaddingLeftRight(UtilsScreen.dipToPx(getContext(), 35));
        // getItem, getPageTitle and the listener below all use the same test, 1 == position, to
        // choose the tab. If tabs are reordered or added, all three must change together.
        mVpPager.setAdapter(new PagerSelectedAdapter(getChildFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // Each call builds a new child fragment; the adapter is created with
                // getChildFragmentManager, so pages belong to this fragment.
                return (1 == position) ?
                        HlxGiftBagFragment.getInstance() : HlxGainCouponFragment.getInstance();
            }

            @Override
            public int getCount() {
                // A fixed count of 2 keeps positions to 0 and 1, so the else branches always mean
                // the coupon tab.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (1 == position) ?
                        "礼包" : "优惠劵";
            }
        });
        // The listener is set on the indicator, not on the pager; only page selection is used, and
        // the scroll callbacks are left empty.
        mSlidingIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                /**统计标签页的点击*/
                HlxStatisticsHandler.getInstance().addClickInfo(
                        (1 == position) ?
                                HlxClickConstants.EVENT_CLICK_BENEFITS_GIFT_BAG
                                : HlxClickConstants.EVENT_CLICK_BENEFITS_COUPON);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs last, after the pager has its adapter, so the indicator is linked to a pager that
        // already has its two titled pages.
        mSlidingIndicator.setViewPager(mVpPager);
    }
}
