/*
 * Holds one integer coupon value for Android parcelling, which writes and reads it as a single
 * int; any field added later must be written and read in the same order.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class MyCouponMsgTipBean extends BaseInfo {

    public int userCoupon;

    /**
     * Rebuilds the bean from a parcel produced by writeToParcel by reading the single int.
     */
    protected MyCouponMsgTipBean(Parcel in) {
        userCoupon = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userCoupon);
    }

    /**
     * Lets Android recreate instances from a parcel and size arrays of them.
     */
    public static final Parcelable.Creator<MyCouponMsgTipBean> CREATOR = new Parcelable.Creator<MyCouponMsgTipBean>() {
        @Override
        public MyCouponMsgTipBean createFromParcel(Parcel in) {
            return new MyCouponMsgTipBean(in);
        }

        @Override
        public MyCouponMsgTipBean[] newArray(int size) {
            return new MyCouponMsgTipBean[size];
        }
    };
}
