/*
 * Hosts the two-step password change in a pager that cannot be swiped: page 0 is
 * HlxChangePwdFragment, which verifies the bound phone number, and page 1 is
 * HlxSettingNewPwdFragment. The child pages drive navigation by calling goForward, goBack and
 * openMainTabPage on this parent. These either switch pages or, at either end, hand off to the
 * host activity through the IHlxMainClickListener captured in onAttach. The bound number passes
 * from this fragment's arguments into page 0's arguments.
 */
package com.welvavan.sdk.floatview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.sdk.framework.base.widget.pager.SelectedViewPager;

public class HlxChangePwdPagerFragment extends Fragment {
    /**
     * Same string as the child's key, declared again here; the two are used independently.
     */
    private static final String USER_BIND_PHONE = "USER_BIND_PHONE";

    private SelectedViewPager mPager;
    private IHlxMainClickListener mMainClickListener;
    private String mUserPhoneNumber;

    public static HlxChangePwdPagerFragment getInstance(String number) {
        HlxChangePwdPagerFragment fragment = new HlxChangePwdPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_BIND_PHONE, number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null if the host activity does not implement the listener; goForward, goBack and
        // openMainTabPage then throw when they reach it.
        if (activity instanceof IHlxMainClickListener) {
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserPhoneNumber = getArguments().getString(USER_BIND_PHONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = HResources.layout("hlx_fragment_change_pwd_pager");
        View view = inflater.inflate(layoutId, container, false);
        initView(view);
        // Empty listener that consumes taps on blank areas so they do not fall through to views
        // behind the pager.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    private void initView(View view) {
        int pagerId = HResources.id("pager");
        mPager = view.findViewById(pagerId);
        // Swiping is turned off, so pages change only through goForward and goBack.
        mPager.setIsCanScroll(false);
        // With getCount returning 2, a limit of 2 reaches every page from either position.
        mPager.setOffscreenPageLimit(2);
        // Pages come from the child fragment manager, so they report this fragment from
        // getParentFragment, which their instanceof checks depend on.
        mPager.setAdapter(new PagerSelectedAdapter(getChildFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // Every position other than 1 yields the phone verification page.
                if (position == 1) {
                    return HlxSettingNewPwdFragment.getInstance();
                } else {
                    return HlxChangePwdFragment.getInstance(mUserPhoneNumber);
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    /**
     * From page 0 it moves to page 1 without animation; from page 1 it closes the child view,
     * which ends the flow. Before the view exists, mPager is null and nothing happens.
     */
    public void goForward() {
        if (mPager != null) {
            if (mPager.getCurrentItem() == 0) {
                mPager.setCurrentItem(1, false);
            } else {
                mMainClickListener.closeChildView();
            }
        }
    }

    /**
     * The reverse of goForward: page 1 returns to page 0, and page 0 closes the child view.
     */
    public void goBack() {
        if (mPager != null) {
            if (getChildIndex() == 1) {
                mPager.setCurrentItem(0, false);
            } else if (getChildIndex() == 0) {
                mMainClickListener.closeChildView();
            }
        }
    }

    /**
     * Called from the tip span on page 0 to switch the host to its customer-service tab.
     */
    public void openMainTabPage() {
        mMainClickListener.switchMainTabPage(HlxMainActivity.MainTargetTab.CUSTOMER_SERVICE);
    }

    /**
     * Reports 0, the same as the first page, while no pager exists yet.
     */
    public int getChildIndex() {
        return mPager == null ? 0 : mPager.getCurrentItem();
    }
}
