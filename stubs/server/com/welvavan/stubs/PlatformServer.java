/*
 * Serves the SDK's requests from memory on the host and port of baseUrl, using the JDK's
 * com.sun.net.httpserver. One synchronized handler merges the query with the form body. It answers
 * /page/ paths with HTML, /static/avatar.png with a generated PNG, and every other path with JSON
 * that carries status 1, or status 0 and a msg. State is kept in maps keyed by token, captcha
 * ticket and phone#type. A code is therefore sent only for an issued ticket, and a bind or
 * password change goes through only after the matching code is verified. Coupons, gift bags and
 * notices are listed only for the apk id passed to start.
 */
package com.welvavan.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game platform's server that the SDK's floating panel talks to, with the captcha
 * service and the SMS gateway behind it. It keeps everything in memory and does each job from the
 * request: users known by token, their profile and privileges, coupons that the member level lets
 * them claim, gift bags with a pool of redeem codes, paged notices and system messages (the profile
 * counts them unread until their first page is listed), captcha tickets that pass once, SMS codes
 * per phone and purpose (printed, and readable through {@link #smsCode}, where the phone would show
 * them), phone binding and password change once the matching code was verified, a contact text,
 * the web pages, and click counts. The example and the
 * tests start it in-process on the address that the manifest configures; started for another
 * game's apk id, it has no coupons, gift bags or notices for the configured game.
 */
public class PlatformServer {
    /** A level-3 member with a bound phone, a real name, coupons and system messages. */
    public static final String TOKEN_MEMBER = "token-member";
    /** A new user: level 0, no phone, nothing yet. */
    public static final String TOKEN_NEW = "token-new";
    public static final String MEMBER_PHONE = "13812345678";
    public static final int VCODE_TYPE_CHANGE_PASSWORD = 2;
    public static final int VCODE_TYPE_BIND_PHONE = 3;
    private static final String OTHER_GAME_APK_ID = "2002";
    private static final long DAY = 24 * 3600 * 1000L;

    private static class User {
        String nickName;
        int level;
        long growth;
        String phone = "";
        boolean hasRealName;
        String passwordMd5;
        /** phone#type of the last code verified, which a bind or password change needs. */
        String verified;
        /** System messages not yet read: listing the first page reads them all. */
        int unreadSysMessages;
        final Set<Long> claimedCoupons = new HashSet<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final Map<Long, String> giftCodes = new HashMap<>();
        final List<Map<String, Object>> sysMessages = new ArrayList<>();
    }

    private static class Coupon {
        long id;
        String apkId;
        String name;
        int decrease;
        int doorSill;
        int minLevel;
    }

    private static class Gift {
        long id;
        String name;
        String detail;
        int minLevel;
        final Deque<String> codes = new ArrayDeque<>();
    }

    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;
    private final String mBaseUrl;
    private final String mApkId;
    private final long mNow = System.currentTimeMillis();
    private final Map<String, User> mUsers = new HashMap<>();
    private final List<Coupon> mCoupons = new ArrayList<>();
    private final List<Gift> mGifts = new ArrayList<>();
    private final List<Map<String, Object>> mNotices = new ArrayList<>();
    private final Map<String, String> mCaptchaTickets = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<String, Integer> mClicks = new HashMap<>();

    /**
     * @param baseUrl the server address the SDK is configured with, such as http://localhost:18321/
     * @param apkId   the game's apk id: its coupons, gift bags and notices are seeded under it
     */
    public static PlatformServer start(String baseUrl, String apkId) throws IOException {
        PlatformServer server = new PlatformServer(baseUrl, apkId);
        server.mServer.start();
        return server;
    }

    private PlatformServer(String baseUrl, String apkId) throws IOException {
        mBaseUrl = baseUrl;
        mApkId = apkId;
        URI uri = URI.create(baseUrl);
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext("/", this::handle);
        seed();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last SMS code sent to the phone for the purpose, as the phone would show it. */
    public synchronized String smsCode(String phone, int type) {
        return mSmsCodes.get(phone + "#" + type);
    }

    /** A ticket and randstr for a passed captcha, as the captcha page gets them. */
    public synchronized String[] issueCaptchaTicket() {
        String ticket = randomText(16);
        String randStr = randomText(4);
        mCaptchaTickets.put(ticket, randStr);
        return new String[]{ticket, randStr};
    }

    public synchronized String passwordMd5(String token) {
        return mUsers.get(token).passwordMd5;
    }

    public synchronized int clickCount(String event) {
        Integer count = mClicks.get(event);
        return count == null ? 0 : count;
    }

    private void seed() {
        User member = new User();
        member.nickName = "星悦玩家";
        member.level = 3;
        member.growth = 1280;
        member.phone = MEMBER_PHONE;
        member.hasRealName = true;
        for (int i = 1; i <= 22; i++) {
            member.coupons.add(couponInfo(i, 10 * i, "历史优惠券" + i, mNow - DAY, mNow + i * DAY));
        }
        for (int i = 1; i <= 25; i++) {
            member.sysMessages.add(map("id", i, "title", "系统消息" + i, "createTime", mNow - i * 3600 * 1000L,
                    "content", "这是第" + i + "条系统消息的内容"));
        }
        member.unreadSysMessages = 3;
        mUsers.put(TOKEN_MEMBER, member);
        User newUser = new User();
        newUser.nickName = "新玩家";
        mUsers.put(TOKEN_NEW, newUser);

        addCoupon(101, mApkId, "新手满减券", 5, 50, 0);
        addCoupon(102, mApkId, "会员专享券", 20, 200, 3);
        addCoupon(103, mApkId, "至尊会员券", 100, 1000, 6);
        addCoupon(201, OTHER_GAME_APK_ID, "全平台通用券", 10, 100, 0);

        addGift(1, "新手礼包", "金币x1000，体力x50", 0, 3);
        addGift(2, "会员礼包", "钻石x100", 3, 0);
        addGift(3, "至尊礼包", "限定时装一套", 6, 5);

        for (int i = 1; i <= 25; i++) {
            Map<String, Object> notice = map("id", i, "title", "公告" + i, "content", "公告" + i + "的正文",
                    "createTime", mNow - i * DAY, "noticeTypeName", i % 2 == 0 ? "活动" : "公告",
                    "noticeTypeColor", i % 2 == 0 ? "#FF8A00" : "#2196F3",
                    "activityStart", mNow - i * DAY, "activityEnd", i % 3 == 0 ? 0 : mNow + i * DAY);
            if (i == 1) {
                notice.put("noticeUrl", mBaseUrl + "page/notice/1");
            } else if (i == 2) {
                notice.put("new_content", "<b>版本更新</b><br/>新增玩法");
            }
            mNotices.add(notice);
        }
    }

    private void addCoupon(long id, String apkId, String name, int decrease, int doorSill, int minLevel) {
        Coupon coupon = new Coupon();
        coupon.id = id;
        coupon.apkId = apkId;
        coupon.name = name;
        coupon.decrease = decrease;
        coupon.doorSill = doorSill;
        coupon.minLevel = minLevel;
        mCoupons.add(coupon);
    }

    private void addGift(long id, String name, String detail, int minLevel, int codes) {
        Gift gift = new Gift();
        gift.id = id;
        gift.name = name;
        gift.detail = detail;
        gift.minLevel = minLevel;
        for (int i = 0; i < codes; i++) {
            gift.codes.add(randomText(10));
        }
        mGifts.add(gift);
    }

    private Map<String, Object> couponInfo(long id, int decrease, String title, long start, long end) {
        return map("id", id, "decrease", decrease, "doorsill", decrease * 10, "title", title,
                "detail", "满" + decrease * 10 + "元减" + decrease + "元", "starTime", start, "endTime", end);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            form.putAll(parseForm(new String(readAll(body), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String contentType;
        if (path.startsWith("/page/")) {
            reply = page(path, mUsers.get(form.get("token"))).getBytes(StandardCharsets.UTF_8);
            contentType = "text/html; charset=utf-8";
        } else if (path.equals("/static/avatar.png")) {
            reply = avatar();
            contentType = "image/png";
        } else {
            reply = mGson.toJson(api(path, form)).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Map<String, Object> api(String path, Map<String, String> form) {
        switch (path) {
            case "/captcha/ticket":
                String[] ticket = issueCaptchaTicket();
                return ok("ticket", ticket[0], "randstr", ticket[1]);
            case "/sdk/contact":
                return ok("text", "如需帮助，请联系客服QQ：800012345");
            case "/sdk/notice/list":
                return page(mApkId.equals(form.get("apk_id")) ? mNotices : new ArrayList<Map<String, Object>>(),
                        form, "list");
            case "/sdk/stat/click":
                mClicks.merge(form.get("event"), 1, Integer::sum);
                return ok();
            default:
                break;
        }
        User user = mUsers.get(form.get("token"));
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "/account/profile":
                return ok("nickName", user.nickName, "avatar", mBaseUrl + "static/avatar.png", "growth", user.growth,
                        "level", user.level, "phone", user.phone, "hasRealName", user.hasRealName,
                        "unreadSysMsgCount", user.unreadSysMessages);
            case "/account/privilege":
                return privileges(user);
            case "/account/coupon/mine":
                return page(user.coupons, form, "couponList");
            case "/sdk/sysmsg/list":
                if ("0".equals(form.get("start"))) {
                    user.unreadSysMessages = 0;
                }
                return page(user.sysMessages, form, "list");
            case "/sdk/coupon/list":
                return couponList(user, form.get("apk_id"), Integer.parseInt(form.get("type")));
            case "/sdk/coupon/acquire":
                return acquireCoupon(user, Long.parseLong(form.get("coupon_id")));
            case "/sdk/gift/list":
                return giftList(user, form.get("apk_id"));
            case "/sdk/gift/code":
                return redeemCode(user, Long.parseLong(form.get("gift_id")));
            case "/account/vcode/send":
                return sendVcode(user, form.get("phone"), Integer.parseInt(form.get("type")), form.get("ticket"),
                        form.get("randstr"));
            case "/account/vcode/verify":
                return verifyVcode(user, form.get("phone"), form.get("code"), form.get("type"));
            case "/account/phone/bind":
                return bindPhone(user, form.get("phone"));
            case "/account/password/change":
                return changePassword(user, form.get("password"));
            default:
                return fail("未知的接口" + path);
        }
    }

    private Map<String, Object> page(List<Map<String, Object>> items, Map<String, String> form, String listName) {
        int start = Integer.parseInt(form.get("start"));
        int end = Math.min(items.size(), start + Integer.parseInt(form.get("count")));
        List<Map<String, Object>> list = start < end ? new ArrayList<>(items.subList(start, end)) : new ArrayList<>();
        return ok("start", Math.max(start, end), "more", end < items.size() ? 1 : 0, listName, list);
    }

    private Map<String, Object> privileges(User user) {
        String[][] table = {{"1", "生日礼包", "生日当月领取专属礼包"}, {"2", "专属客服", "一对一客服优先处理"},
                {"3", "充值返利", "每笔充值返还3%"}, {"6", "线下活动", "受邀参加年度玩家见面会"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] privilege : table) {
            if (user.level >= Integer.parseInt(privilege[0])) {
                list.add(map("name", privilege[1], "desc", privilege[2]));
            }
        }
        return ok("level", user.level, "privileges", list);
    }

    /** Type 1: this game's coupons; 0: every game's. Claimed coupons are left out. */
    private Map<String, Object> couponList(User user, String apkId, int type) {
        List<Map<String, Object>> data = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Coupon coupon : mCoupons) {
            if (user.claimedCoupons.contains(coupon.id) || (type == 1 && !coupon.apkId.equals(apkId))) {
                continue;
            }
            data.add(map("id", coupon.id, "decrease", coupon.decrease, "doorSill", coupon.doorSill,
                    "couponName", coupon.name, "startTime", day.format(new Date(mNow)),
                    "endTime", day.format(new Date(mNow + 30 * DAY)), "detail", "满" + coupon.doorSill + "元可用",
                    "getCondition", "星悦" + coupon.minLevel + "级会员可领取", "canAcquire", user.level >= coupon.minLevel));
        }
        return ok("data", data);
    }

    private Map<String, Object> acquireCoupon(User user, long couponId) {
        for (Coupon coupon : mCoupons) {
            if (coupon.id != couponId) {
                continue;
            }
            if (user.claimedCoupons.contains(couponId)) {
                return fail("已经领取过该优惠券");
            } else if (user.level < coupon.minLevel) {
                return fail("会员等级不足，无法领取");
            }
            user.claimedCoupons.add(couponId);
            user.coupons.add(0, couponInfo(couponId, coupon.decrease, coupon.name, mNow, mNow + 30 * DAY));
            return ok("msg", "领取成功");
        }
        return fail("优惠券不存在");
    }

    private Map<String, Object> giftList(User user, String apkId) {
        List<Map<String, Object>> data = new ArrayList<>();
        if (mApkId.equals(apkId)) {
            for (Gift gift : mGifts) {
                String code = user.giftCodes.get(gift.id);
                int status = code != null ? 2 : user.level < gift.minLevel ? 0 : 1;
                data.add(map("id", gift.id, "gameName", "本游戏", "giftName", gift.name, "collectionTime",
                        "领取后30天内有效", "detail", gift.detail, "collectionStatus", status,
                        "collectionCondition", "星悦" + gift.minLevel + "级", "remain", gift.codes.size(),
                        "redeemCode", code, "exchangeMethod", "游戏内：设置-兑换码"));
            }
        }
        return ok("data", data);
    }

    private Map<String, Object> redeemCode(User user, long giftId) {
        for (Gift gift : mGifts) {
            if (gift.id != giftId) {
                continue;
            }
            String code = user.giftCodes.get(giftId);
            if (code == null) {
                if (user.level < gift.minLevel) {
                    return fail("会员等级不足，无法领取");
                } else if (gift.codes.isEmpty()) {
                    return fail("礼包已领完");
                }
                code = gift.codes.poll();
                user.giftCodes.put(giftId, code);
            }
            return ok("redeemCode", code, "exchangeMethod", "游戏内：设置-兑换码");
        }
        return fail("礼包不存在");
    }

    private Map<String, Object> sendVcode(User user, String phone, int type, String ticket, String randStr) {
        String expected = mCaptchaTickets.remove(ticket);
        if (expected == null || !expected.equals(randStr)) {
            return fail("人机验证未通过，请重试");
        } else if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return fail("手机号格式不正确");
        } else if (type == VCODE_TYPE_CHANGE_PASSWORD && !phone.equals(user.phone)) {
            return fail("请使用已绑定的手机号");
        } else if (type == VCODE_TYPE_BIND_PHONE) {
            for (User other : mUsers.values()) {
                if (phone.equals(other.phone)) {
                    return fail("该手机号已绑定其他账号");
                }
            }
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone + "#" + type, code);
        System.out.println("[stand-in SMS to " + phone + "] 验证码 " + code);
        return ok("countTime", 60 * 1000);
    }

    private Map<String, Object> verifyVcode(User user, String phone, String code, String type) {
        String key = phone + "#" + type;
        if (code == null || !code.equals(mSmsCodes.get(key))) {
            return fail("验证码错误");
        }
        mSmsCodes.remove(key);
        user.verified = key;
        return ok("msg", "验证成功");
    }

    private Map<String, Object> bindPhone(User user, String phone) {
        if (!(phone + "#" + VCODE_TYPE_BIND_PHONE).equals(user.verified)) {
            return fail("请先验证手机号");
        }
        user.phone = phone;
        user.verified = null;
        return ok("msg", "绑定成功");
    }

    private Map<String, Object> changePassword(User user, String passwordMd5) {
        if (user.phone.isEmpty() || !(user.phone + "#" + VCODE_TYPE_CHANGE_PASSWORD).equals(user.verified)) {
            return fail("请先验证绑定的手机号");
        }
        user.passwordMd5 = passwordMd5;
        user.verified = null;
        return ok("msg", "密码修改成功");
    }

    private String page(String path, User user) {
        String body;
        if (path.equals("/page/captcha")) {
            body = "<p>请点击按钮完成验证</p><button onclick=\"verify()\">验证</button>"
                    + "<button onclick=\"captchaBridge.onClose()\">关闭</button><script>function verify(){"
                    + "fetch('/captcha/ticket').then(function(r){return r.json();}).then(function(t){"
                    + "captchaBridge.onSucceed(t.ticket,t.randstr);}).catch(function(){captchaBridge.onFailed();});}"
                    + "</script>";
        } else if (path.startsWith("/page/notice/")) {
            body = "<h3>" + path.substring("/page/notice/".length()) + "号公告</h3><p>活动详情请见游戏内。</p>";
        } else if (user == null) {
            body = "<p>请先登录</p>";
        } else if (path.equals("/page/customer_service")) {
            body = "<h3>客服中心</h3><p>" + user.nickName + "，您好。更换绑定手机请联系客服。</p>"
                    + "<a href=\"mqqwpa://im/chat?chat_type=wpa&uin=800012345\">QQ客服</a>";
        } else if (path.equals("/page/order_record")) {
            body = "<h3>" + user.nickName + "的订单记录</h3><p>暂无订单</p>";
        } else if (path.equals("/page/close_account")) {
            body = "<h3>注销账号</h3><p>注销后，" + user.nickName + "的账号数据将被清除且无法恢复。</p>";
        } else {
            body = "<p>页面不存在</p>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private byte[] avatar() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, new Color(0x2196F3).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object... nameValues) {
        Map<String, Object> reply = map("status", 1);
        reply.putAll(map(nameValues));
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        return map("status", 0, "msg", msg);
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(mRandom.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
