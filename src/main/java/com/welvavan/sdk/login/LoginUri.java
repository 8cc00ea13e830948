/*
 * Builds each server address once by appending a fixed path to SdkConfig's server URL with no
 * separator, so that URL must end in "/" for, say, "sdk/contact" to form a proper path. The
 * request managers post to the sdk and account paths.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.SdkConfig;

/**
 * The platform server's addresses, on the server configured in SdkConfig, which must be set up
 * before this class is first used.
 */
public class LoginUri {
    /**
     * Read once when the class is initialised, and every constant below is a static final computed
     * from it, so a server URL changed in SdkConfig afterwards reaches none of them.
     */
    private static final String HOST = SdkConfig.getInstance().getServerUrl();

    public static final String CONTACT = HOST + "sdk/contact";
    public static final String COUPON_LIST = HOST + "sdk/coupon/list";
    public static final String COUPON_ACQUIRE = HOST + "sdk/coupon/acquire";
    public static final String GIFT_LIST = HOST + "sdk/gift/list";
    public static final String GIFT_REDEEM_CODE = HOST + "sdk/gift/code";
    public static final String NOTICE_LIST = HOST + "sdk/notice/list";
    public static final String SYS_MSG_LIST = HOST + "sdk/sysmsg/list";
    public static final String STATISTICS_CLICK = HOST + "sdk/stat/click";

    public static final String PROFILE = HOST + "account/profile";
    public static final String MY_COUPON_LIST = HOST + "account/coupon/mine";
    public static final String PRIVILEGE = HOST + "account/privilege";
    public static final String VCODE_SEND = HOST + "account/vcode/send";
    public static final String VCODE_VERIFY = HOST + "account/vcode/verify";
    public static final String PHONE_BIND = HOST + "account/phone/bind";
    public static final String CHANGE_PASSWORD = HOST + "account/password/change";

    public static final String CAPTCHA_URL = HOST + "page/captcha";
    public static final String CUSTOMER_SERVICE_CHANGE_URL = HOST + "page/customer_service";
    public static final String ORDER_RECORD_URL = HOST + "page/order_record";
    public static final String CLOSE_ACCOUNT_URL = HOST + "page/close_account";
}
