package com.welvavan.sdk.login.data;

import com.welvavan.sdk.module.BaseInfo;

/**
 * Inherits Parcelable from BaseInfo but has no CREATOR of its own. A Parcel would carry only
 * status and msg.
 */
public class ProfileInfo extends BaseInfo {
    public String nickName;
    public String avatar;
    public long growth;
    public int level;
    /**
     * The bound phone number, empty when none is bound.
     */
    public String phone;
    public boolean hasRealName;
    /**
     * System messages not read yet.
     */
    public long unreadSysMsgCount;
}
