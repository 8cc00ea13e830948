package com.welvavan.sdk.data.coupon;

/**
 * A coupon offered to the user; getCondition says how to become able to claim it.
 */
public class PayCoupon {
    public long id;
    public int decrease;
    public int doorSill;
    public String couponName;
    public String startTime;
    public String endTime;
    public String detail;
    public String getCondition;
    public boolean canAcquire;

    /**
     * False when the reply leaves canAcquire out, as Gson keeps the default.
     */
    public boolean isCanAcquire() {
        return canAcquire;
    }
}
