/*
 * Calls AccountMgr, HttpMgr and HlxStatisticsHandler directly against PlatformServer and checks
 * each reply as it reaches a handler registered on EventNotifyCenter for SdkEvent. mRecorder's
 * handlers store their arguments in mEvents under the message number, and await runs the main
 * looper until that number appears, then removes it. Because of the removal, the same message can
 * be awaited again later in a test. The recorder is added before each test and removed after it,
 * so it only sees that test's messages. head trims an argument array when its last value is an
 * object the test checks separately.
 */
package com.welvavan.sdk;

import com.welvavan.sdk.data.coupon.PayCouponList;
import com.welvavan.sdk.data.gamegift.GameGiftList;
import com.welvavan.sdk.data.gamegift.GiftRedeemCode;
import com.welvavan.sdk.data.main.NoticeBoardList;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;
import com.welvavan.sdk.login.data.ProfileInfo;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.module.SimpleBaseInfo;
import com.welvavan.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The managers' requests against the stand-in, each reply checked as the message's handler gets it.
 */
public class PlatformRequestsTest extends PanelTestBase {
    /**
     * Holds each handler's arguments in parameter order, keyed by message number; a second reply
     * with the same number replaces one that has not been awaited.
     */
    private final Map<Integer, Object[]> mEvents = new HashMap<>();

    /**
     * Each method's parameter list has to match what the dispatcher passes for its message number;
     * the arguments are recorded unchanged, in order.
     */
    private final CallbackHandler mRecorder = new CallbackHandler() {
        @MessageHandler(message = 1045)
        public void changePwd(boolean succ, String msg) {
            mEvents.put(1045, new Object[]{succ, msg});
        }

        @MessageHandler(message = 1280)
        public void giftList(String tag, GameGiftList list) {
            mEvents.put(1280, new Object[]{tag, list});
        }

        @MessageHandler(message = 1281)
        public void redeemCode(String tag, long giftId, GiftRedeemCode code) {
            mEvents.put(1281, new Object[]{tag, giftId, code});
        }

        @MessageHandler(message = 1284)
        public void notices(int start, boolean succ, NoticeBoardList list) {
            mEvents.put(1284, new Object[]{start, succ, list});
        }

        @MessageHandler(message = 1285)
        public void contact(boolean succ, ContactBean contact) {
            mEvents.put(1285, new Object[]{succ, contact});
        }

        @MessageHandler(message = 1295)
        public void sysMessages(boolean succ, NoticeList list, int start) {
            mEvents.put(1295, new Object[]{succ, list, start});
        }

        @MessageHandler(message = 1297)
        public void sendCode(String tag, boolean succ, VCodeResult result) {
            mEvents.put(1297, new Object[]{tag, succ, result});
        }

        @MessageHandler(message = 1298)
        public void verifyCode(String tag, String phone, boolean succ, SimpleBaseInfo info) {
            mEvents.put(1298, new Object[]{tag, phone, succ, info});
        }

        @MessageHandler(message = 1301)
        public void profile(String tag, boolean succ, ProfileInfo info) {
            mEvents.put(1301, new Object[]{tag, succ, info});
        }

        @MessageHandler(message = 1302)
        public void myCoupons(String tag, int start, boolean succ, DiscountCouponResp resp) {
            mEvents.put(1302, new Object[]{tag, start, succ, resp});
        }

        @MessageHandler(message = 1303)
        public void privilege(String tag, boolean succ, PrivilegeResp resp) {
            mEvents.put(1303, new Object[]{tag, succ, resp});
        }

        @MessageHandler(message = 1304)
        public void bindPhone(String tag, String phone, boolean succ, SimpleBaseInfo info) {
            mEvents.put(1304, new Object[]{tag, phone, succ, info});
        }

        @MessageHandler(message = 1307)
        public void couponList(String tag, int type, PayCouponList list) {
            mEvents.put(1307, new Object[]{tag, type, list});
        }

        @MessageHandler(message = 1308)
        public void claimCoupon(String tag, long id, SimpleBaseInfo info) {
            mEvents.put(1308, new Object[]{tag, id, info});
        }
    };

    @Before
    public void register() {
        // Subscribes the recorder for SdkEvent messages before each request is made.
        EventNotifyCenter.add(SdkEvent.class, mRecorder);
    }

    @After
    public void unregister() {
        // Removes this test's recorder, so it stops recording messages from later tests.
        EventNotifyCenter.remove(mRecorder);
    }

    private Object[] await(final int message) throws Exception {
        waitUntil(() -> mEvents.containsKey(message));
        // Removing the entry lets a later await on the same number wait for a new reply, e.g. the
        // second waits on the send-code and verify-code messages in the code test.
        return mEvents.remove(message);
    }

    @Test
    public void accountRequestsBringTheMembersProfilePrivilegesAndCoupons() throws Exception {
        AccountMgr.getInstance().requestProfileInfo("p");
        Object[] profile = await(1301);
        assertEquals("p", profile[0]);
        assertEquals(true, profile[1]);
        ProfileInfo info = (ProfileInfo) profile[2];
        assertEquals("星悦玩家", info.nickName);
        // These values are the member profile that PlatformServer returns for the default member
        // token set in startServer.
        assertEquals(3, info.level);
        assertEquals(1280, info.growth);
        assertEquals(PlatformServer.MEMBER_PHONE, info.phone);
        assertTrue(info.hasRealName);

        AccountMgr.getInstance().requestUserPrivilege("v");
        Object[] privilege = await(1303);
        assertEquals("v", privilege[0]);
        assertEquals(3, ((PrivilegeResp) privilege[2]).privileges.size());

        // Asks from start 20 for 20 items; the reply echoes start 20 and holds 2 coupons, its
        // start is 22 (20 plus the 2 returned), and more is 0.
        AccountMgr.getInstance().requestMyDiscountCouponList("c", 20, 20);
        Object[] coupons = await(1302);
        assertArrayEquals(new Object[]{"c", 20, true}, new Object[]{coupons[0], coupons[1], coupons[2]});
        DiscountCouponResp resp = (DiscountCouponResp) coupons[3];
        assertEquals(2, resp.couponList.size());
        assertEquals(22, resp.start);
        assertEquals(0, resp.more);
    }

    @Test
    public void codeRequestsSendVerifyBindAndChangePassword() throws Exception {
        // Binding uses the new account's token; the same type number, 3, goes to send, code lookup
        // and verify.
        Session.sharedSession().setToken(PlatformServer.TOKEN_NEW);
        String phone = "13900001111";
        String[] ticket = server.issueCaptchaTicket();
        AccountMgr.getInstance().requestSendVcode("s", phone, 3, ticket[0], ticket[1]);
        Object[] sent = await(1297);
        assertEquals("s", sent[0]);
        assertEquals(true, sent[1]);
        // countTime is taken from the reply as the server sends it.
        assertEquals(60000, ((VCodeResult) sent[2]).countTime);

        AccountMgr.getInstance().requestVcodeVerify("v", phone, server.smsCode(phone, 3), 3);
        assertArrayEquals(new Object[]{"v", phone, true}, head(await(1298), 3));
        AccountMgr.getInstance().requestPhoneBind("b", phone);
        assertArrayEquals(new Object[]{"b", phone, true}, head(await(1304), 3));

        // Changing the password needs a code sent and verified on the member's own phone first,
        // with type 2 throughout.
        Session.sharedSession().setToken(PlatformServer.TOKEN_MEMBER);
        ticket = server.issueCaptchaTicket();
        AccountMgr.getInstance().requestSendVcode("s", PlatformServer.MEMBER_PHONE, 2, ticket[0], ticket[1]);
        await(1297);
        AccountMgr.getInstance().requestVcodeVerify("v", PlatformServer.MEMBER_PHONE,
                server.smsCode(PlatformServer.MEMBER_PHONE, 2), 2);
        await(1298);
        // changePwd gets the MD5 hash, and the server is expected to store exactly that hash.
        AccountMgr.getInstance().changePwd(UtilsMD5.getMD5String("abc12345"));
        assertArrayEquals(new Object[]{true, "密码修改成功"}, await(1045));
        assertEquals(UtilsMD5.getMD5String("abc12345"), server.passwordMd5(PlatformServer.TOKEN_MEMBER));
    }

    @Test
    public void benefitRequestsListAndClaimCouponsAndGiftCodes() throws Exception {
        HttpMgr.getInstance().acquireCouponList("l", 1);
        Object[] list = await(1307);
        assertEquals("l", list[0]);
        assertEquals(1, list[1]);
        // Asks for list type 1, which the reply echoes as its second argument.
        assertEquals(3, ((PayCouponList) list[2]).data.size());

        HttpMgr.getInstance().acquireCoupon("c", 102);
        Object[] claim = await(1308);
        // The claim handler's id parameter is a long, so it arrives boxed as Long and must be
        // compared with 102L; an Integer 102 would not be equal.
        assertArrayEquals(new Object[]{"c", 102L}, head(claim, 2));
        assertTrue(((SimpleBaseInfo) claim[2]).isSucc());

        HttpMgr.getInstance().getGameGiftList("g");
        Object[] gifts = await(1280);
        assertEquals("g", gifts[0]);
        assertEquals(3, ((GameGiftList) gifts[1]).data.size());

        HttpMgr.getInstance().getGameGiftRedeemCode("r", 1);
        Object[] code = await(1281);
        assertArrayEquals(new Object[]{"r", 1L}, head(code, 2));
        // Only the length of the redeem code is checked, not its value.
        assertEquals(10, ((GiftRedeemCode) code[2]).redeemCode.length());
    }

    @Test
    public void listRequestsPageNoticesAndSystemMessagesAndFetchTheContact() throws Exception {
        HttpMgr.getInstance().getNoticeList(20, 20);
        Object[] notices = await(1284);
        // The notice page asked from start 20 holds 5 items with more 0; the sys message page
        // asked from 0 for 20 returns 20 items with start 20, 0 plus 20.
        assertArrayEquals(new Object[]{20, true}, head(notices, 2));
        NoticeBoardList noticeList = (NoticeBoardList) notices[2];
        assertEquals(5, noticeList.list.size());
        assertEquals(0, noticeList.more);

        HttpMgr.getInstance().getSysMsgList(0, 20);
        Object[] messages = await(1295);
        assertEquals(true, messages[0]);
        assertEquals(20, ((NoticeList) messages[1]).list.size());
        assertEquals(20, ((NoticeList) messages[1]).start);
        assertEquals(0, messages[2]);

        HttpMgr.getInstance().getContact();
        Object[] contact = await(1285);
        assertEquals(true, contact[0]);
        assertTrue(((ContactBean) contact[1]).text.contains("客服"));
    }

    @Test
    public void clickStatisticsReachTheServer() throws Exception {
        HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_NOTICE_MESSAGE_ITEM, "7");
        // The click is sent asynchronously, so the server's counter for that event is polled until
        // it reaches exactly 1.
        waitUntil(() -> server.clickCount(HlxClickConstants.EVENT_CLICK_NOTICE_MESSAGE_ITEM) == 1);
    }

    @Test
    public void aFailedRequestReachesTheHandlerWithStatusFalse() throws Exception {
        // With the server stopped, every request fails, yet each handler is still called with
        // status false and a null payload.
        server.stop();
        AccountMgr.getInstance().requestProfileInfo("p");
        assertArrayEquals(new Object[]{"p", false, null}, await(1301));
        HttpMgr.getInstance().getNoticeList(0, 20);
        assertArrayEquals(new Object[]{0, false, null}, await(1284));
        HttpMgr.getInstance().acquireCoupon("c", 101);
        assertArrayEquals(new Object[]{"c", 101L, null}, await(1308));
        AccountMgr.getInstance().changePwd("x");
        // For a failed password change the message is the "network error, please retry" text
        // rather than null.
        Object[] changed = await(1045);
        assertFalse((Boolean) changed[0]);
        assertEquals("网络出错了，请重试", changed[1]);
    }

    /**
     * Copies the first count arguments; a count larger than args.length makes arraycopy throw.
     */
    private static Object[] head(Object[] args, int count) {
        Object[] head = new Object[count];
        System.arraycopy(args, 0, head, 0, count);
        return head;
    }
}
