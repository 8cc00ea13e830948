/*
 * Drives the float panel's phone-binding and password-changing pages in a Robolectric activity,
 * with PlatformServer answering their requests. Each test opens a page from the user tab through
 * openFromUserTab, fills fields, clicks, and then runs the main looper until a toast or page
 * change shows up. The captcha step is played by reflectively calling a method on the
 * CaptchaDialog's JavaScript bridge with a ticket from server.issueCaptchaTicket; the SMS code is
 * then read back with server.smsCode. The order matters: the code is requested and the captcha
 * passed before submitting, and a password change without a verified code ends in the "verify the
 * bound phone first" toast.
 */
package com.welvavan.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.floatview.fragment.HlxBindPhoneFragment;
import com.welvavan.sdk.floatview.fragment.HlxChangePwdFragment;
import com.welvavan.sdk.floatview.fragment.HlxChangePwdPagerFragment;
import com.welvavan.sdk.floatview.fragment.HlxExchangeBindFragment;
import com.welvavan.sdk.floatview.fragment.HlxSettingNewPwdFragment;
import com.welvavan.sdk.floatview.startup.HlxMainActivity.MainTargetTab;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.widget.dialog.CaptchaDialog;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneAndPasswordTest extends PanelTestBase {
    /**
     * Eleven digits, so it passes the phone check that the seven-digit "1390000" fails; the bind
     * test also uses it as the key when it reads back the SMS code.
     */
    private static final String NEW_PHONE = "13900001111";

    /**
     * Sets the token before the activity is built, so the panel starts as that account.
     */
    private void openFromUserTab(String token, String entry) throws Exception {
        startPanel(token);
        final Fragment user = tabPage(MainTargetTab.USER);
        // Waits until the nickname is filled, that is, until the profile reply has been shown,
        // before tapping the entry.
        waitUntil(() -> ((TextView) view(user, "tv_nick")).length() > 0);
        view(user, entry).performClick();
        // Runs what the tap queued on the main looper, so childPage() sees the page that was
        // opened.
        idle();
    }

    /** Plays the captcha page: its script reports to the bridge, here with a ticket from the stand-in. */
    private void reportFromCaptcha(String method, String... args) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The captcha must be the latest dialog; the URL check below confirms that it loaded the
        // captcha page.
        assertTrue(dialog instanceof CaptchaDialog);
        WebView webView = dialog.findViewById(HResources.id("webview"));
        assertEquals(LoginUri.CAPTCHA_URL, shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface(CaptchaDialog.JS_BRIDGE);
        // The bridge methods are looked up by name and by the number of String arguments, e.g.
        // "onSucceed" with two args gives (String, String) and "onFailed" with none gives a no-arg
        // method.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method report = bridge.getClass().getDeclaredMethod(method, types);
        // Lets invoke reach the method even when it or its class is not public.
        report.setAccessible(true);
        // The cast makes invoke spread args as separate arguments rather than pass the array as
        // one.
        report.invoke(bridge, (Object[]) args);
        // Delivers whatever the bridge call posts to the main looper.
        idle();
    }

    private void passCaptcha() throws Exception {
        // A two-element ticket, handed over as onSucceed's two strings.
        String[] ticket = server.issueCaptchaTicket();
        reportFromCaptcha("onSucceed", ticket[0], ticket[1]);
    }

    private void assertCountingDown(final TextView getCode) throws Exception {
        // The button only disables once the code has been sent, so this proves the send succeeded;
        // its text then ends with the "seconds until resend" suffix.
        waitUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
    }

    @Test
    public void bindingAPhoneSendsTheCodeVerifiesItBindsAndClosesThePanel() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_NEW, "ll_bind_phone");
        final Fragment bind = childPage();
        assertTrue(bind instanceof HlxBindPhoneFragment);
        // The QQ tip appears only after the contact reply arrives; its text must mention customer
        // service QQ.
        waitUntil(() -> view(bind, "tv_tip_qq").getVisibility() == View.VISIBLE);
        assertTrue(text(bind.getView(), "tv_tip_qq").contains("客服QQ"));

        ((EditText) view(bind, "tv_phone")).setText(NEW_PHONE);
        // Tapping get-code opens the captcha, and passing it sends the SMS.
        view(bind, "tv_getvcode").performClick();
        passCaptcha();
        assertCountingDown(view(bind, "tv_getvcode"));

        ((EditText) view(bind, "tv_vcode")).setText(server.smsCode(NEW_PHONE, PlatformServer.VCODE_TYPE_BIND_PHONE));
        view(bind, "tv_submit").performClick();
        // A successful bind closes the panel, leaving a toast that names the bound number and
        // result code 3851.
        waitUntil(() -> activity.isFinishing());
        assertEquals("关联成功，您以后可以用" + NEW_PHONE + "登录", latestToast());
        assertEquals(3851, shadowOf(activity).getResultCode());

        // The panel is reopened with the same token to check that the server kept the bind: the
        // user tab now says the phone is bound.
        controller.pause().stop().destroy();
        startPanel(PlatformServer.TOKEN_NEW);
        waitUntil(() -> "手机已绑定".equals(text(tabPage(MainTargetTab.USER).getView(), "tv_bind_phone_name")));
    }

    @Test
    public void theBindPageChecksNumberAndCodeAndHandlesTheCaptchasOtherAnswers() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_NEW, "ll_bind_phone");
        Fragment bind = childPage();
        EditText phone = view(bind, "tv_phone");
        View submit = view(bind, "tv_submit");
        submit.performClick();
        assertEquals("手机号不能为空", latestToast());
        phone.setText("1390000");
        view(bind, "tv_getvcode").performClick();
        assertEquals("请输入合法的手机号", latestToast());
        // A bad number is refused before any captcha dialog is built, so no dialog has been shown
        // yet in this test.
        assertNull(ShadowDialog.getLatestDialog());
        phone.setText(NEW_PHONE);
        submit.performClick();
        assertEquals("验证码不能为空", latestToast());

        ((EditText) view(bind, "tv_vcode")).setText("000000");
        submit.performClick();
        // Submit stays disabled while the verify request is pending and is enabled again once the
        // "wrong code" toast arrives.
        assertFalse(submit.isEnabled());
        waitUntil(() -> "验证码错误".equals(latestToast()));
        assertTrue(submit.isEnabled());
        // The last dialog shown during the request has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view(bind, "tv_getvcode").performClick();
        // A captcha failure shows the "something went wrong, contact support" toast and dismisses
        // the dialog.
        reportFromCaptcha("onFailed");
        assertEquals("出错了，请联系客服", latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view(bind, "tv_getvcode").performClick();
        // Closing the captcha sends nothing, so no countdown starts and get-code stays enabled.
        reportFromCaptcha("onClose");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) view(bind, "tv_getvcode")).isEnabled());
    }

    @Test
    public void changingThePasswordVerifiesTheBoundPhoneThenSendsTheNewPasswordAsMd5() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_MEMBER, "ll_change_pwd");
        final HlxChangePwdPagerFragment pager = (HlxChangePwdPagerFragment) childPage();
        Fragment codePage = pageOf(pager, HlxChangePwdFragment.class);
        assertEquals("138****5678", text(codePage.getView(), "tv_phone"));
        View submit = view(codePage, "tv_submit");
        // Submit stays disabled until a code has been sent.
        assertFalse(submit.isEnabled());

        view(codePage, "tv_getvcode").performClick();
        passCaptcha();
        assertCountingDown(view(codePage, "tv_getvcode"));
        assertTrue(submit.isEnabled());
        ((EditText) view(codePage, "tv_vcode")).setText(
                server.smsCode(PlatformServer.MEMBER_PHONE, PlatformServer.VCODE_TYPE_CHANGE_PASSWORD));
        submit.performClick();
        // Index 1 is the new-password page, reached only after the code has been verified.
        waitUntil(() -> pager.getChildIndex() == 1);

        Fragment passwordPage = pageOf(pager, HlxSettingNewPwdFragment.class);
        ((EditText) view(passwordPage, "tv_new")).setText("abc12345");
        ((EditText) view(passwordPage, "tv_confirm")).setText("abc12345");
        view(passwordPage, "tv_submit").performClick();
        waitUntil(() -> "密码修改成功".equals(latestToast()));
        // The server stores the MD5 of the new password, not the plain text.
        assertEquals(UtilsMD5.getMD5String("abc12345"), server.passwordMd5(PlatformServer.TOKEN_MEMBER));
        // After success the child page is removed and the user tab shows again.
        idle();
        assertNull(childPage());
        assertTrue(tabPage(MainTargetTab.USER).isVisible());
    }

    @Test
    public void rebuiltPhoneAndPasswordPagesStillGetTheirReplies() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_MEMBER, "ll_change_pwd");
        HlxChangePwdPagerFragment pager = (HlxChangePwdPagerFragment) childPage();
        // Detaching and reattaching the pager destroys and rebuilds its view; the pages found
        // afterwards must still get their replies, which the countdown proves.
        rebuildView(pager);
        Fragment codePage = pageOf(pager, HlxChangePwdFragment.class);
        view(codePage, "tv_getvcode").performClick();
        passCaptcha();
        assertCountingDown(view(codePage, "tv_getvcode"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // goForward skips verification: a code was sent but never verified, so the server refuses
        // the change with the "verify first" toast.
        pager.goForward();
        Fragment passwordPage = pageOf(pager, HlxSettingNewPwdFragment.class);
        ((EditText) view(passwordPage, "tv_new")).setText("abc12345");
        ((EditText) view(passwordPage, "tv_confirm")).setText("abc12345");
        view(passwordPage, "tv_submit").performClick();
        waitUntil(() -> "请先验证绑定的手机号".equals(latestToast()));

        controller.pause().stop().destroy();
        openFromUserTab(PlatformServer.TOKEN_NEW, "ll_bind_phone");
        final Fragment bind = childPage();
        waitUntil(() -> view(bind, "tv_tip_qq").getVisibility() == View.VISIBLE);
        // The bind page's rebuilt view must show the QQ tip again, which it only does once a
        // contact reply reaches the new view.
        rebuildView(bind);
        waitUntil(() -> view(bind, "tv_tip_qq").getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachPasswordRuleGivesItsToastAndAnUnverifiedChangeIsRefused() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_MEMBER, "ll_change_pwd");
        HlxChangePwdPagerFragment pager = (HlxChangePwdPagerFragment) childPage();
        pager.goForward();
        Fragment passwordPage = pageOf(pager, HlxSettingNewPwdFragment.class);
        // Each row is {new password, confirmation, expected toast}, checked in order; e.g.
        // "12345678" is long enough but gives the "too simple" toast.
        String[][] cases = {
                {"", "", "请输入新密码"},
                {"abc12", "abc12", "密码必须大于等于六位"},
                {"abc123", "", "请再次输入新密码"},
                {"abc123", "abc124", "新密码两次输入不一致"},
                {"12345678", "12345678", "密码太简单，再想想吧"},
                {"abcdefgh", "abcdefgh", "密码由8-16位数字、字母或字符组成 \n 至少含2种以上字符"},
        };
        for (String[] rule : cases) {
            ((EditText) view(passwordPage, "tv_new")).setText(rule[0]);
            ((EditText) view(passwordPage, "tv_confirm")).setText(rule[1]);
            // Lets the click interval pass, so a second tap on the same submit is not ignored.
            passClickInterval();
            view(passwordPage, "tv_submit").performClick();
            assertEquals(rule[2], latestToast());
        }
        ((EditText) view(passwordPage, "tv_new")).setText("abc12345");
        ((EditText) view(passwordPage, "tv_confirm")).setText("abc12345");
        passClickInterval();
        // A password that passes every rule still needs a verified code: the server refuses it,
        // and the pager stays on page 1 as the current child.
        view(passwordPage, "tv_submit").performClick();
        waitUntil(() -> "请先验证绑定的手机号".equals(latestToast()));
        assertEquals(1, pager.getChildIndex());
        assertTrue(childPage() == pager);
    }

    @Test
    public void theContactTipSwitchesToTheCustomerServiceTab() throws Exception {
        openFromUserTab(PlatformServer.TOKEN_MEMBER, "ll_change_pwd");
        Fragment codePage = pageOf((HlxChangePwdPagerFragment) childPage(), HlxChangePwdFragment.class);
        TextView tip = view(codePage, "tv_change_pwd_tip");
        Spanned text = (Spanned) tip.getText();
        // The tip carries a clickable span over "contact customer service"; the assertion checks
        // that the span covers exactly that text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("联系客服", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling the span's onClick directly closes the child page and switches to the customer
        // service tab.
        links[0].onClick(tip);
        idle();
        assertNull(childPage());
        assertTrue(tabPage(MainTargetTab.CUSTOMER_SERVICE).isVisible());
    }

    @Test
    public void exchangeBindAndTheServiceTabLoadTheirPageAndHandQqLinksToAnApp() throws Exception {
        // For a member with a bound phone, the bind entry opens the exchange-bind page, which
        // loads the customer service URL.
        openFromUserTab(PlatformServer.TOKEN_MEMBER, "ll_bind_phone");
        assertTrue(childPage() instanceof HlxExchangeBindFragment);
        assertServicePage(childPage());
        view(childPage(), "iv_close").performClick();
        idle();
        // Closing a child page returns to the tabs and keeps the activity open.
        assertNull(childPage());
        assertFalse(activity.isFinishing());
        activityView("ll_tab_service").performClick();
        idle();
        Fragment service = tabPage(MainTargetTab.CUSTOMER_SERVICE);
        WebView webView = assertServicePage(service);

        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=800012345";
        // A QQ-scheme link is taken over by the client and started as an ACTION_VIEW intent with
        // the same URL; an ordinary page URL returns false and loads in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, qq));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(qq, started.getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LoginUri.ORDER_RECORD_URL));

        // With activity checks on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no activity resolves, so the client shows the "app not installed"
        // toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mqqapi://card/show_pslcard"));
        assertEquals("手机未安装应用程序，无法唤起该功能", latestToast());

        // Unlike a child page's close, closing the service tab finishes the activity.
        view(service, "iv_close").performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Only the prefix is compared: the device_code key must be present, but its value is not
     * checked.
     */
    private WebView assertServicePage(Fragment page) {
        WebView webView = view(page, "wv_customer");
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded.startsWith(LoginUri.CUSTOMER_SERVICE_CHANGE_URL + "?token=" + PlatformServer.TOKEN_MEMBER
                + "&apk_id=" + SdkConfig.getInstance().getApkId() + "&device_code="));
        return webView;
    }
}
