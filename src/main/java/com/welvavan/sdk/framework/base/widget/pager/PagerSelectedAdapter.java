/*
 * FragmentPagerAdapter whose pages must be PagerFragments: the covariant abstract getItem makes
 * subclasses return that type.
 */
package com.welvavan.sdk.framework.base.widget.pager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of PagerFragments, for a SelectedViewPager.
 */
public abstract class PagerSelectedAdapter extends FragmentPagerAdapter {

    public PagerSelectedAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public abstract PagerFragment getItem(int position);
}
