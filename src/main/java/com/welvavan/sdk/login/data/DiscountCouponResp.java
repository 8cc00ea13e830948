/*
 * Adds paging fields and a typed coupon list to the shared status and message, all carried through
 * a Parcel in one fixed order.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;

import com.welvavan.sdk.module.BaseInfo;

import java.util.List;

/**
 * A page of the user's coupons: start is where the next page begins, and more is above 0 while
 * there are more.
 */
public class DiscountCouponResp extends BaseInfo {
    public int start;
    public int more;
    public List<CouponInfo> couponList;

    protected DiscountCouponResp(Parcel in) {
        // The base writes status and msg first, so they must be read before this class's own
        // fields, in the same order writeToParcel uses.
        super(in);
        start = in.readInt();
        more = in.readInt();
        couponList = in.createTypedArrayList(CouponInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(start);
        dest.writeInt(more);
        dest.writeTypedList(couponList);
    }

    public static final Creator<DiscountCouponResp> CREATOR = new Creator<DiscountCouponResp>() {
        @Override
        public DiscountCouponResp createFromParcel(Parcel in) {
            return new DiscountCouponResp(in);
        }

        @Override
        public DiscountCouponResp[] newArray(int size) {
            return new DiscountCouponResp[size];
        }
    };
}
