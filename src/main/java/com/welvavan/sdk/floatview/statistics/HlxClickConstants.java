/*
 * Names of the click events the floating panel reports, each a string for the event argument of
 * HlxStatisticsHandler.addClickInfo, which posts it with a value to the click-statistics endpoint.
 * The prefixes group them by the panel's tabs: user_, benefits_ and notice_.
 */
package com.welvavan.sdk.floatview.statistics;

/**
 * The click events that the panel reports.
 */
public class HlxClickConstants {
    /**
     * Only the string values reach the server, so changing one changes the reported data, while
     * the constant names stay in the app.
     */
    public static final String EVENT_CLICK_USER_ORDER_RECORD = "user_order_record";
    public static final String EVENT_CLICK_USER_SYSTEM_MESSAGE = "user_system_message";
    /**
     * The _ITEM events mark a click on a list entry, where the two-argument addClickInfo can say
     * which entry in its value.
     */
    public static final String EVENT_CLICK_USER_SYSTEM_MESSAGE_ITEM = "user_system_message_item";
    public static final String EVENT_CLICK_USER_CHANGE_PASSWORD = "user_change_password";
    public static final String EVENT_CLICK_USER_BIND_PHONE = "user_bind_phone";
    public static final String EVENT_CLICK_USER_EXCHANGE_PHONE = "user_exchange_phone";
    public static final String EVENT_CLICK_USER_PERSON_PRIVILEGE = "user_person_privilege";
    public static final String EVENT_CLICK_USER_MY_COUPON = "user_my_coupon";
    public static final String EVENT_CLICK_USER_HIDE_FLOATER = "user_hide_floater";
    public static final String EVENT_CLICK_USER_LOGOUT_ACCOUNT = "user_logout_account";
    public static final String EVENT_CLICK_BENEFITS_COUPON = "benefits_coupon";
    public static final String EVENT_CLICK_BENEFITS_GIFT_BAG = "benefits_gift_bag";
    public static final String EVENT_CLICK_BENEFITS_RECEIVE_COUPON = "benefits_receive_coupon";
    public static final String EVENT_CLICK_BENEFITS_SHOW_ALL_COUPON = "benefits_show_all_coupon";
    public static final String EVENT_CLICK_BENEFITS_GIFT_BAG_RECEIVE = "benefits_gift_bag_receive";
    public static final String EVENT_CLICK_NOTICE_MESSAGE_ITEM = "notice_message_item";
}
