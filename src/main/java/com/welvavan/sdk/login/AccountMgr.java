package com.welvavan.sdk.login;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;
import com.welvavan.sdk.login.data.ProfileInfo;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.module.SimpleBaseInfo;

import static com.welvavan.sdk.login.HttpMgr.succ;

/**
 * The signed-in user's account requests. Each reply is sent as an SdkEvent message with its
 * success; a failed request sends false and null data.
 */
public class AccountMgr {
    /**
     * Created when the class loads and shared by every caller. It holds no per-request state, so
     * concurrent requests do not interfere.
     */
    private static final AccountMgr sInstance = new AccountMgr();

    public static AccountMgr getInstance() {
        return sInstance;
    }

    /**
     * Also hands the profile's count of unread system messages to FloatUnreadMsgManager and sends
     * 1537, so the red dots follow it.
     */
    public void requestProfileInfo(final String tag) {
        SdkHttp.getInstance().post(LoginUri.PROFILE, ProfileInfo.class, new SdkHttp.Listener<ProfileInfo>() {
            @Override
            public void onResponse(ProfileInfo data) {
                // This message is sent whether the request succeeded or not. Handlers must check
                // the flag before reading data, which is null on failure.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1301, tag, succ(data), data);
                // On failure the stored unread count is left as it was, so the red dots keep their
                // last state instead of clearing.
                if (succ(data)) {
                    FloatUnreadMsgManager.getInstance().setSysCount(data.unreadSysMsgCount);
                    // Posted on the UI thread, unlike the other messages here. Its handlers can
                    // then redraw the dots directly.
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1537);
                }
            }
        });
    }

    public void requestMyDiscountCouponList(final String tag, final int start, int count) {
        SdkHttp.getInstance().post(LoginUri.MY_COUPON_LIST, DiscountCouponResp.class, new SdkHttp.Listener<DiscountCouponResp>() {
            @Override
            public void onResponse(DiscountCouponResp data) {
                // start is echoed back so a handler can match the reply to the page it asked for.
                // count is not echoed.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1302, tag, start, succ(data), data);
            }
        }, "start", String.valueOf(start), "count", String.valueOf(count));
    }

    public void requestUserPrivilege(final String tag) {
        SdkHttp.getInstance().post(LoginUri.PRIVILEGE, PrivilegeResp.class, new SdkHttp.Listener<PrivilegeResp>() {
            @Override
            public void onResponse(PrivilegeResp data) {
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1303, tag, succ(data), data);
            }
        });
    }

    /**
     * Sends an SMS code to the phone once the captcha's ticket and randStr pass.
     *
     * @param type 2 to change the password, 3 to bind the phone
     */
    public void requestSendVcode(final String tag, String phone, int type, String ticket, String randStr) {
        // ticket and randStr come from the captcha. randStr goes out under the lowercase key
        // "randstr".
        SdkHttp.getInstance().post(LoginUri.VCODE_SEND, VCodeResult.class, new SdkHttp.Listener<VCodeResult>() {
            @Override
            public void onResponse(VCodeResult data) {
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1297, tag, succ(data), data);
            }
        }, "phone", phone, "type", String.valueOf(type), "ticket", ticket, "randstr", randStr);
    }

    public void requestVcodeVerify(final String tag, final String phone, String code, int type) {
        SdkHttp.getInstance().post(LoginUri.VCODE_VERIFY, SimpleBaseInfo.class, new SdkHttp.Listener<SimpleBaseInfo>() {
            @Override
            public void onResponse(SimpleBaseInfo data) {
                // The phone is echoed so the handler knows which number passed. It can then bind
                // that number with requestPhoneBind.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1298, tag, phone, succ(data), data);
            }
        }, "phone", phone, "code", code, "type", String.valueOf(type));
    }

    /**
     * Binds the phone whose bind code (type 3) was verified last.
     */
    public void requestPhoneBind(final String tag, final String phone) {
        SdkHttp.getInstance().post(LoginUri.PHONE_BIND, SimpleBaseInfo.class, new SdkHttp.Listener<SimpleBaseInfo>() {
            @Override
            public void onResponse(SimpleBaseInfo data) {
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1304, tag, phone, succ(data), data);
            }
        }, "phone", phone);
    }

    /**
     * Sets the password, given as its MD5, after the bound phone's code (type 2) was verified.
     */
    public void changePwd(String passwordMd5) {
        SdkHttp.getInstance().post(LoginUri.CHANGE_PASSWORD, SimpleBaseInfo.class, new SdkHttp.Listener<SimpleBaseInfo>() {
            @Override
            public void onResponse(SimpleBaseInfo data) {
                // A reply with a null msg sends null. No reply at all sends the local
                // network-error text instead.
                String msg = data != null ? data.msg
                        : SdkConfig.getInstance().getContext().getString(HResources.string("hlx_network_error"));
                // Unlike the other messages here, 1045 carries no tag and no reply object: only
                // the flag and a message string.
                EventNotifyCenter.notifyEvent(SdkEvent.class, 1045, succ(data), msg);
            }
        }, "password", passwordMd5);
    }
}
