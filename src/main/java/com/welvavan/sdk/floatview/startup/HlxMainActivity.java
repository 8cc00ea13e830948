/*
 * onCreate fills SdkConfig, wires each tab view to switchMainTabPage and shows the user tab on a
 * fresh start. Tab pages live in container, tagged with their enum name, and are shown or hidden
 * rather than rebuilt. Child pages replace one another in fl_child_view_holder on the back stack.
 * The pages call the IHlxMainClickListener methods to open child pages, set the unread dots and
 * close the panel.
 */
package com.welvavan.sdk.floatview.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.floatview.fragment.HlxBenefitsFragment;
import com.welvavan.sdk.floatview.fragment.HlxBindPhoneFragment;
import com.welvavan.sdk.floatview.fragment.HlxChangePwdPagerFragment;
import com.welvavan.sdk.floatview.fragment.HlxDiscountCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxExchangeBindFragment;
import com.welvavan.sdk.floatview.fragment.HlxNoticeBoardFragment;
import com.welvavan.sdk.floatview.fragment.HlxPersonPrivilegeFragment;
import com.welvavan.sdk.floatview.fragment.HlxSysMessageFragment;
import com.welvavan.sdk.floatview.fragment.HlxUserFragment;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;

/**
 * The floating panel: a tab bar over the tab pages, and child pages opened over the tabs, which
 * closeChildView and the back key close again; closeChildView on a tab page closes the panel.
 */
public class HlxMainActivity extends FragmentActivity implements IHlxMainClickListener {

    /**
     * Each value's name() is the fragment tag of its tab page, and its view name selects the tab
     * and dot views, so the view name must match the layout's ids.
     */
    public enum MainTargetTab {
        USER("user"), BENEFITS("benefits"), NOTICE("notice"), CUSTOMER_SERVICE("service");

        /**
         * Names the tab's views: ll_tab_{name} and view_{name}_unread_dot.
         */
        private final String mViewName;

        MainTargetTab(String viewName) {
            mViewName = viewName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate, which may restore and create saved fragments, so they
        // find the config filled even when show has not run in this process.
        SdkConfig.getInstance().init(this);
        super.onCreate(savedInstanceState);
        setContentView(HResources.layout("hlx_activity_main"));
        for (final MainTargetTab tab : MainTargetTab.values()) {
            findViewById(HResources.id("ll_tab_" + tab.mViewName)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMainTabPage(tab);
                }
            });
        }
        // On recreation the fragment manager restores the tab pages itself; adding the user page
        // again would put a second page under the same tag.
        if (savedInstanceState == null) {
            switchMainTabPage(MainTargetTab.USER);
        }
    }

    private Fragment newTabPage(MainTargetTab tab) {
        switch (tab) {
            case BENEFITS:
                return HlxBenefitsFragment.getInstance();
            case NOTICE:
                return HlxNoticeBoardFragment.getInstance();
            case CUSTOMER_SERVICE:
                return HlxExchangeBindFragment.getInstance();
            default:
                return new HlxUserFragment();
        }
    }

    /**
     * Closes every child page and shows the tab's page, made the first time the tab is chosen.
     */
    @Override
    public void switchMainTabPage(MainTargetTab tab) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping the whole back stack first removes any open child page, so the chosen tab is
        // never left beneath one.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        for (MainTargetTab each : MainTargetTab.values()) {
            // For example, choosing NOTICE the first time adds its page and hides the USER page
            // added at start. Choosing USER afterwards shows that kept page and hides NOTICE, so
            // each page keeps its state.
            Fragment page = fm.findFragmentByTag(each.name());
            if (each == tab) {
                if (page == null) {
                    transaction.add(HResources.id("container"), newTabPage(tab), tab.name());
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
            findViewById(HResources.id("ll_tab_" + each.mViewName)).setSelected(each == tab);
        }
        transaction.commit();
    }

    @Override
    public void updateUnreadRedDotTip(MainTargetTab tab, boolean show) {
        findViewById(HResources.id("view_" + tab.mViewName + "_unread_dot")).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private <T extends Fragment> T openChildView(T fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(HResources.id("fl_child_view_holder"), fragment)
                .addToBackStack(null)
                .commit();
        // Running the transaction at once, rather than on a later pass of the main loop, means the
        // returned fragment is already added when callers such as openOrderRecordTabUser use it.
        getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Override
    public void closeChildView() {
        // popBackStack is asynchronous, so the child page goes only when the pending transaction
        // runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void openOrderRecordTabUser() {
        openChildView(HlxExchangeBindFragment.getInstance()).loadUrl(LoginUri.ORDER_RECORD_URL);
    }

    @Override
    public void openSystemMessageTabUser() {
        openChildView(HlxSysMessageFragment.getInstance());
    }

    @Override
    public void openChangePwdTabUser(String phone) {
        openChildView(HlxChangePwdPagerFragment.getInstance(phone));
    }

    @Override
    public void openBindPhoneOrExchangeBindTabUser(boolean isBindPhone) {
        // A bound phone leads to the exchange-bind page and no phone to the bind page, which is
        // why HlxNotBindPhoneDialog passes false.
        openChildView(isBindPhone ? HlxExchangeBindFragment.getInstance() : new HlxBindPhoneFragment());
    }

    @Override
    public void openLogoutTabUser() {
        openChildView(HlxExchangeBindFragment.getInstance()).loadUrl(LoginUri.CLOSE_ACCOUNT_URL);
    }

    @Override
    public void openDiscountCouponTabUser(DiscountCouponResp resp) {
        openChildView(HlxDiscountCouponFragment.getInstance(resp));
    }

    @Override
    public void openPersonPrivilegeTabUser(PrivilegeResp resp) {
        openChildView(HlxPersonPrivilegeFragment.getInstance(resp));
    }
}
