/*
 * Holds one coupon and moves it through a Parcel, writing and reading its six fields in one fixed
 * order.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the user's own coupons; times are in milliseconds.
 */
public class CouponInfo implements Parcelable {
    public int decrease;
    public int doorsill;
    public String title;
    public String detail;
    public long starTime;
    public long endTime;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * misreads every field after the change.
     */
    protected CouponInfo(Parcel in) {
        decrease = in.readInt();
        doorsill = in.readInt();
        title = in.readString();
        detail = in.readString();
        starTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(decrease);
        dest.writeInt(doorsill);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeLong(starTime);
        dest.writeLong(endTime);
    }

    /**
     * DiscountCouponResp rebuilds its coupon list from a parcel through this creator.
     */
    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel in) {
            return new CouponInfo(in);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
