package com.welvavan.sdk.floatview.startup;

import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;

/**
 * What the panel's pages ask of the activity that hosts them: switching tabs, and opening or closing
 * a child page over the tabs.
 */
public interface IHlxMainClickListener {

    /**
     * Closes the child page shown over the tabs, bringing the tabs back.
     */
    void closeChildView();

    void switchMainTabPage(HlxMainActivity.MainTargetTab tab);

    void openOrderRecordTabUser();

    void openSystemMessageTabUser();

    void openChangePwdTabUser(String phone);

    /**
     * @param isBindPhone true when a phone is bound already, which opens the change-binding page
     */
    void openBindPhoneOrExchangeBindTabUser(boolean isBindPhone);

    void openLogoutTabUser();

    void openDiscountCouponTabUser(DiscountCouponResp resp);

    void openPersonPrivilegeTabUser(PrivilegeResp resp);

    /**
     * Shows the tab's unread dot when show is true and hides it otherwise.
     */
    void updateUnreadRedDotTip(HlxMainActivity.MainTargetTab tab, boolean show);
}
