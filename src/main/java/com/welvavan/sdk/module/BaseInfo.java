package com.welvavan.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields every server reply carries: status 1 means success, and msg says why otherwise.
 */
public class BaseInfo implements Parcelable {
    public static final int STATUS_SUCC = 1;

    public int status;
    public String msg;

    /**
     * Leaves status at 0, so a reply that never sets status counts as failed.
     */
    public BaseInfo() {
    }

    /**
     * Subclasses call this first and read their own fields after it, matching writeToParcel.
     */
    protected BaseInfo(Parcel in) {
        status = in.readInt();
        msg = in.readString();
    }

    public boolean isSucc() {
        return status == STATUS_SUCC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(msg);
    }
}
