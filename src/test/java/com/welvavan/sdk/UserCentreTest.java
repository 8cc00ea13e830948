/*
 * Runs Robolectric tests of the floating panel's user tab against the in-memory PlatformServer,
 * whose seeded users are picked by token: TOKEN_MEMBER is a level-3 member with a phone and a real
 * name, and TOKEN_NEW is a level-0 user with neither. Most tests start the panel, wait for the
 * profile to fill the tab, then click rows and check texts, red dots, dialogs, child pages and
 * toasts. The float-ball test builds its own game activity and the panel activity from the ball's
 * intent. The web-page tests check that each page is loaded with the user's token, the configured
 * apk id and a device code in its query.
 */
package com.welvavan.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.floatview.dialog.HlxNotBindPhoneDialog;
import com.welvavan.sdk.floatview.fragment.HlxBindPhoneFragment;
import com.welvavan.sdk.floatview.fragment.HlxDiscountCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxGainCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxPersonPrivilegeFragment;
import com.welvavan.sdk.floatview.manager.FloatViewManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.floatview.startup.HlxMainActivity.MainTargetTab;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCentreTest extends PanelTestBase {

    /**
     * Finds a view by resource name in the USER tab's page; the generic return type lets callers
     * assign it without a cast.
     */
    private <T extends View> T userView(String id) {
        return view(tabPage(MainTargetTab.USER), id);
    }

    private String userText(String id) {
        return text(tabPage(MainTargetTab.USER).getView(), id);
    }

    /**
     * The profile reply is what fills tv_nick, so a non-empty nickname means the profile has been
     * applied before any assert reads the tab.
     */
    private void startPanelWithProfile(String token) throws Exception {
        startPanel(token);
        waitUntil(() -> !userText("tv_nick").isEmpty());
    }

    @Test
    public void userTabShowsTheMembersProfile() throws Exception {
        // The expected nickname, growth 1280 and level 3 are the values the server seeds for the
        // member, so the texts here must track that seed.
        startPanelWithProfile(PlatformServer.TOKEN_MEMBER);
        assertEquals("星悦玩家", userText("tv_nick"));
        assertEquals("1280", userText("tv_growth_value"));
        assertEquals("LV3", userText("tv_vip_level"));
        assertEquals("手机已绑定", userText("tv_bind_phone_name"));
        assertEquals("修改绑定", userText("tv_need_bind"));
        assertEquals("已提交实名认证", userText("tv_identify_name"));
        assertEquals(View.GONE, userView("tv_need_identify").getVisibility());
        assertFalse(userView("ll_identify").isEnabled());
        assertTrue(userText("tv_member_level").endsWith("星悦 3 会员"));
        assertNotNull(((TextView) userView("tv_member_level")).getCompoundDrawables()[0]);
        final ImageView avatar = userView("iv_avatar");
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        // The server draws the avatar as a 64×64 PNG filled with 0x2196F3. Pixel (32, 32) lies
        // inside it, and getPixel returns opaque ARGB, hence the FF alpha byte.
        assertEquals(0xFF2196F3, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(32, 32));
    }

    @Test
    public void aNewUserIsShownWhatIsMissing() throws Exception {
        // The new user is seeded with an empty phone, hasRealName false and level 0, so each row
        // shows its not-yet-done text and the identify row stays clickable.
        startPanelWithProfile(PlatformServer.TOKEN_NEW);
        assertEquals("绑定手机", userText("tv_bind_phone_name"));
        assertEquals("未绑定", userText("tv_need_bind"));
        assertEquals("未实名", userText("tv_need_identify"));
        assertTrue(userView("ll_identify").isEnabled());
        assertEquals("任意游戏充值 10元 即可成为星悦会员", userText("tv_member_level"));
        // idle() lets pending work run before the dot is read; the new user is seeded with zero
        // unread system messages, so the dot must stay INVISIBLE.
        idle();
        assertEquals(View.INVISIBLE, userView("view_sys_message_red_dot").getVisibility());
    }

    @Test
    public void aFailedProfileRequestToasts() throws Exception {
        // The server is stopped before the panel starts, so the profile request fails and only the
        // failure toast can end the wait.
        server.stop();
        startPanel(PlatformServer.TOKEN_MEMBER);
        waitUntil(() -> "获取信息失败，请重试".equals(latestToast()));
    }

    @Test
    public void redDotsFollowTheClaimedCouponAndTheHideFloaterEntry() throws Exception {
        // The new user has no unread system messages, whose dot would keep the user tab's.
        startPanelWithProfile(PlatformServer.TOKEN_NEW);
        assertEquals(View.VISIBLE, userView("view_hide_floater_red_dot").getVisibility());
        assertEquals(View.GONE, userView("view_my_coupon_red_dot").getVisibility());
        assertEquals(View.VISIBLE, activityView("view_user_unread_dot").getVisibility());

        // Opening the hide-floater dialog, then dismissing it, must clear that row's dot and also
        // the user tab's dot, since no other dot is lit for this user.
        userView("ll_hide_floater").performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, userView("view_hide_floater_red_dot").getVisibility());
        assertEquals(View.GONE, activityView("view_user_unread_dot").getVisibility());

        activityView("ll_tab_benefits").performClick();
        idle();
        Fragment coupons = pageOf(tabPage(MainTargetTab.BENEFITS), HlxGainCouponFragment.class);
        final ListView list = view(coupons, "lv_list");
        // Three rows are expected in the claimable-coupon list. Row 0 must be a coupon the level-0
        // user may claim; claiming it must light the my-coupon dot and the user tab's dot again.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        row(list, 0).findViewById(HResources.id("fl_gain_coupon")).performClick();
        waitUntil(() -> activityView("view_user_unread_dot").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, userView("view_my_coupon_red_dot").getVisibility());

        activityView("ll_tab_user").performClick();
        idle();
        userView("ll_my_coupon").performClick();
        // Opening the coupon page is what clears both dots; the extra idle() lets the dot update
        // run before the asserts.
        waitUntil(() -> childPage() instanceof HlxDiscountCouponFragment);
        idle();
        assertEquals(View.GONE, userView("view_my_coupon_red_dot").getVisibility());
        assertEquals(View.GONE, activityView("view_user_unread_dot").getVisibility());
    }

    @Test
    public void theFloatBallOpensThePanelHidesAfterTheDialogAndAShakeShowsItAgain() throws Exception {
        // A plain activity plays the game: FloatViewManager adds the ball to its window, and the
        // ball is taken as the last child of the content view.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewManager.getInstance().show(game);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered on the shadow SensorManager so that the events sent later
        // have a sensor to come from.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ViewGroup content = game.findViewById(android.R.id.content);
        View logo = content.getChildAt(content.getChildCount() - 1);

        logo.performClick();
        // The ball click only records the intent for HlxMainActivity. The test then builds that
        // activity from the intent and stores it in the inherited controller and activity fields,
        // so userView reads the new panel.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HlxMainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(HlxMainActivity.class, intent).setup();
        activity = controller.get();

        userView("ll_hide_floater").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(HResources.id("cb_additional_choice"))).setChecked(true);
        dialog.findViewById(HResources.id("tv_left_choice")).performClick();
        idle();
        assertEquals("浮球隐藏成功！", latestToast());
        assertEquals(View.GONE, logo.getVisibility());

        // A resting reading, with gravity on z only, must not bring the ball back. The reading
        // with 25 on x does, which makes the ball VISIBLE again.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(View.GONE, logo.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 3, 9.8f}).build());
        assertEquals(View.VISIBLE, logo.getVisibility());

        // A second press of the hide-floater row must hide the ball again. assertSame checks that
        // no new dialog was shown for it.
        passClickInterval();
        userView("ll_hide_floater").performClick();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void personalPrivilegeOpensItsListAndBackClosesIt() throws Exception {
        startPanelWithProfile(PlatformServer.TOKEN_MEMBER);
        userView("tv_person_privilege").performClick();
        // The member is level 3, so the server returns the privileges whose threshold is at most
        // 3, which is three rows. With the header row the container holds 4 children, and the
        // first privilege row follows the header.
        waitUntil(() -> childPage() instanceof HlxPersonPrivilegeFragment);
        LinearLayout privileges = view(childPage(), "ll_privilege_container");
        assertEquals("LV3 会员特权", ((TextView) privileges.getChildAt(0)).getText().toString());
        assertEquals(4, privileges.getChildCount());
        TextView first = privileges.getChildAt(1).findViewById(HResources.id("tv_privilege_name"));
        assertEquals("生日礼包", first.getText().toString());

        // The back view must close the child page entirely, leaving childPage() null.
        view(childPage(), "back").performClick();
        idle();
        assertNull(childPage());
    }

    @Test
    public void orderRecordAndCloseAccountOpenTheirPagesForThisUserAndGame() throws Exception {
        startPanelWithProfile(PlatformServer.TOKEN_MEMBER);
        userView("ll_order_record").performClick();
        // Each web page opens as a child page; a back press must close the order page before the
        // close-account page is opened.
        assertPageLoaded(LoginUri.ORDER_RECORD_URL);
        activity.onBackPressed();
        assertNull(childPage());

        userView("ll_close_account").performClick();
        assertPageLoaded(LoginUri.CLOSE_ACCOUNT_URL);
    }

    /**
     * Clears the query so the page address can be compared on its own. It then checks the token,
     * the apk id from SdkConfig and the presence of a device_code among the query parameters.
     */
    private void assertPageLoaded(String page) {
        WebView webView = view(childPage(), "wv_customer");
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        assertEquals(PlatformServer.TOKEN_MEMBER, loaded.getQueryParameter("token"));
        assertEquals(SdkConfig.getInstance().getApkId(), loaded.getQueryParameter("apk_id"));
        assertNotNull(loaded.getQueryParameter("device_code"));
    }

    @Test
    public void changingThePasswordWithoutAPhoneOffersBindingOne() throws Exception {
        // The new user has no phone, so changing the password opens HlxNotBindPhoneDialog. Its
        // bind button must close the dialog and open the bind-phone page.
        startPanelWithProfile(PlatformServer.TOKEN_NEW);
        userView("ll_change_pwd").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HlxNotBindPhoneDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(HResources.id("tv_bind_phone")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(childPage() instanceof HlxBindPhoneFragment);
    }
}
