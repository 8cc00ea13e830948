/*
 * Sends each panel request as a SdkHttp post to a LoginUri address and passes the parsed reply to
 * EventNotifyCenter under SdkEvent with a numeric message id, for the listeners registered there.
 * Arguments each method captures, such as tag, type, an id or start, travel with the reply so a
 * listener can tell which request answered. Form parameters follow the listener as name/value
 * pairs, with numbers turned into strings. Some messages carry succ(data) while others carry only
 * the raw data, which leaves the null check to the listener; AccountMgr imports the same succ
 * helper.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.data.coupon.PayCouponList;
import com.welvavan.sdk.data.gamegift.GameGiftList;
import com.welvavan.sdk.data.gamegift.GiftRedeemCode;
import com.welvavan.sdk.data.main.NoticeBoardList;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.module.BaseInfo;
import com.welvavan.sdk.module.SimpleBaseInfo;

/**
 * The panel's requests for benefits, notices and messages. Each reply is sent as an SdkEvent
 * message; a failed request sends null data.
 */
public class HttpMgr {
    private static final HttpMgr sInstance = new HttpMgr();

    public static HttpMgr getInstance() {
        return sInstance;
    }

    /**
     * A null reply, which a failed request delivers, counts the same as a non-success status; only
     * status 1 passes.
     */
    static boolean succ(BaseInfo info) {
        return info != null && info.isSucc();
    }

    public void getContact() {
        SdkHttp.getInstance().post(LoginUri.CONTACT, ContactBean.class, new SdkHttp.Listener<ContactBean>() {
            @Override
            public void onResponse(ContactBean data) {
                // Message 1285 carries success first, then the contact data, which is null on
                // failure.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1285, succ(data), data);
            }
        });
    }

    /**
     * @param type 1 for this game's coupons, 0 for every game's
     */
    public void acquireCouponList(final String tag, final int type) {
        SdkHttp.getInstance().post(LoginUri.COUPON_LIST, PayCouponList.class, new SdkHttp.Listener<PayCouponList>() {
            @Override
            public void onResponse(PayCouponList data) {
                // No success flag here: listeners get the tag, the requested type and the raw
                // list, and must check it for null themselves.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1307, tag, type, data);
            }
        }, "type", String.valueOf(type));
    }

    public void acquireCoupon(final String tag, final long couponId) {
        SdkHttp.getInstance().post(LoginUri.COUPON_ACQUIRE, SimpleBaseInfo.class, new SdkHttp.Listener<SimpleBaseInfo>() {
            @Override
            public void onResponse(SimpleBaseInfo data) {
                // The coupon id is echoed back so a listener can match the reply to the claim it
                // made; a handler for 1308 takes (String, long, SimpleBaseInfo) in that order.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1308, tag, couponId, data);
            }
        }, "coupon_id", String.valueOf(couponId));
    }

    public void getGameGiftList(final String tag) {
        SdkHttp.getInstance().post(LoginUri.GIFT_LIST, GameGiftList.class, new SdkHttp.Listener<GameGiftList>() {
            @Override
            public void onResponse(GameGiftList data) {
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1280, tag, data);
            }
        });
    }

    public void getGameGiftRedeemCode(final String tag, final long giftId) {
        SdkHttp.getInstance().post(LoginUri.GIFT_REDEEM_CODE, GiftRedeemCode.class, new SdkHttp.Listener<GiftRedeemCode>() {
            @Override
            public void onResponse(GiftRedeemCode data) {
                // giftId travels with the reply so the tapped bag can be matched to its redeem
                // code.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1281, tag, giftId, data);
            }
        }, "gift_id", String.valueOf(giftId));
    }

    public void getNoticeList(final int start, int count) {
        SdkHttp.getInstance().post(LoginUri.NOTICE_LIST, NoticeBoardList.class, new SdkHttp.Listener<NoticeBoardList>() {
            @Override
            public void onResponse(NoticeBoardList data) {
                // start comes before success so a listener can tell a first page, start 0, from a
                // later page it should append.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1284, start, succ(data), data);
            }
        }, "start", String.valueOf(start), "count", String.valueOf(count));
    }

    public void getSysMsgList(final int start, int count) {
        SdkHttp.getInstance().post(LoginUri.SYS_MSG_LIST, NoticeList.class, new SdkHttp.Listener<NoticeList>() {
            @Override
            public void onResponse(NoticeList data) {
                // Unlike 1284, start comes last here, after success and data, and listeners must
                // take the arguments in this order.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1295, succ(data), data, start);
            }
        }, "start", String.valueOf(start), "count", String.valueOf(count));
    }
}
