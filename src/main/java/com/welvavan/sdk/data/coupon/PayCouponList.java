/*
 * Gson reply with BaseInfo's fields and the coupons in data.
 */
package com.welvavan.sdk.data.coupon;

import com.welvavan.sdk.module.BaseInfo;

import java.util.List;

public class PayCouponList extends BaseInfo {
    public List<PayCoupon> data;
}
