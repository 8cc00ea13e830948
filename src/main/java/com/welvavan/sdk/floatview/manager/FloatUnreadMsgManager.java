package com.welvavan.sdk.floatview.manager;

import com.welvavan.sdk.login.utils.SessionStorage;

/**
 * What the user has not seen yet: unread system messages and newly claimed coupons.
 */
public class FloatUnreadMsgManager {
    /**
     * Held in memory only. Counts and tips start at zero in each new process.
     */
    private static final FloatUnreadMsgManager sInstance = new FloatUnreadMsgManager();

    private long mSysCount;
    private int mMyCouponDotTip;

    public static FloatUnreadMsgManager getInstance() {
        return sInstance;
    }

    public void setSysCount(long count) {
        mSysCount = count;
    }

    /**
     * Zero or a negative count means nothing unread.
     */
    public boolean hasNewSysMsg() {
        return mSysCount > 0;
    }

    /**
     * @param tip 1 after a coupon was claimed, 0 once the user's coupons were opened
     */
    public void setMyCouponDotTip(int tip) {
        mMyCouponDotTip = tip;
    }

    public boolean hasMyCouponDotTip() {
        return mMyCouponDotTip > 0;
    }

    /**
     * Whether any red dot of the user tab shows, the hide-floater one included.
     */
    public boolean hasUserTip() {
        // The last term keeps a dot until isKnowHideLogoChoice turns true in SessionStorage.
        return hasNewSysMsg() || hasMyCouponDotTip() || !SessionStorage.shareInstance().isKnowHideLogoChoice();
    }
}
