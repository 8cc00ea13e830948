/*
 * Exercises the panel's paged lists against PlatformServer: notices, system messages and the
 * user's coupons. Each list loads a first page of 20 rows, and scrolling to the last row shows a
 * loading footer and appends the next page, 5 more rows for notices and messages and 2 for
 * coupons. The footer goes away once nothing more is left. Other tests cover opening a notice or
 * message detail, clearing the unread system-message dots, empty tips, and replies that still
 * reach pages whose views were rebuilt.
 */
package com.welvavan.sdk;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.floatview.fragment.HlxDiscountCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxSysMessageFragment;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity.MainTargetTab;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends PanelTestBase {

    /** Scrolls the list to its last row, where the endless listener asks for the next page. */
    private static void scrollToEnd(ListView list) {
        // Selects the last adapter position, footer included, and idle lets the scroll listener
        // run and start the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
    }

    private static int rows(ListView list) {
        // The adapter counts the loading footer, so it is subtracted to leave data rows: 21 items
        // with one footer make 20 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private Fragment openNotices() throws Exception {
        startPanel(PlatformServer.TOKEN_MEMBER);
        activityView("ll_tab_notice").performClick();
        idle();
        return tabPage(MainTargetTab.NOTICE);
    }

    @Test
    public void theNoticeBoardPagesToTheEndAndOpensEachKindOfNotice() throws Exception {
        Fragment notices = openNotices();
        final ListView list = view(notices, "list_view");
        // Notices come 20 to a page, and the end scroll loads the last 5, after which no footer
        // remains because nothing more is left.
        waitUntil(() -> rows(list) == 20);
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 25);
        idle();
        assertEquals(0, list.getFooterViewsCount());

        // Row 0 has a relative issue time and a dated activity period, matched by pattern because
        // its end date varies; row 2's period is the permanent one.
        assertEquals("1天前", text(row(list, 0), "tv_notice_issue_time"));
        assertEquals("公告", text(row(list, 0), "tv_notice_type"));
        assertTrue(text(row(list, 0), "tv_notice_up_to_time").matches("活动时间：\\d+月\\d+日-.+"));
        assertEquals("活动时间：永久", text(row(list, 2), "tv_notice_up_to_time"));

        ViewSwitcher switcher = view(notices, "sw_notice");
        // Tapping a notice flips the switcher to its detail, and notice 1 loads its page from the
        // server's page/notice path into the WebView.
        row(list, 0).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("公告1", ((TextView) view(notices, "tv_title")).getText().toString());
        WebView webView = view(notices, "web_view");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(SdkConfig.getInstance().getServerUrl() + "page/notice/1", shadowOf(webView).getLastLoadedUrl());

        // Back returns to the list, restores the list title and hides the back button.
        view(notices, "iv_back").performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals("公告", ((TextView) view(notices, "tv_title")).getText().toString());
        assertEquals(View.GONE, view(notices, "iv_back").getVisibility());

        // Notices 2 and 3 have text bodies instead, so the WebView is hidden and the content view
        // shows the body.
        row(list, 1).performClick();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("版本更新\n新增玩法", ((TextView) view(notices, "tv_notice_content")).getText().toString());
        row(list, 2).performClick();
        assertEquals("公告3的正文", ((TextView) view(notices, "tv_notice_content")).getText().toString());
        // Each of the three taps reports one item click.
        waitUntil(() -> server.clickCount(HlxClickConstants.EVENT_CLICK_NOTICE_MESSAGE_ITEM) == 3);
    }

    @Test
    public void noNoticesShowsTheEmptyTip() throws Exception {
        restartServerForAnotherGame();
        final Fragment notices = openNotices();
        waitUntil(() -> view(notices, "tv_empty_tip").getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagingAsksOnceWhileLoadingAndStopsWhenNoMoreIsLeft() throws Exception {
        Fragment notices = openNotices();
        final ListView list = view(notices, "list_view");
        waitUntil(() -> rows(list) == 20);
        // The stand-in answers no request while its lock is held, so the first load stays running.
        synchronized (server) {
            scrollToEnd(list);
            assertEquals(1, list.getFooterViewsCount());
            // A second scroll made while the first page request is still pending must not add a
            // second footer.
            scrollToEnd(list);
            assertEquals(1, list.getFooterViewsCount());
        }
        // Once the lock is released, the one request finishes with 25 rows and no footer, and a
        // further scroll finds nothing more and adds no footer.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(25, rows(list));

        scrollToEnd(list);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void systemMessagesPageOpenADetailAndClearTheUnreadCount() throws Exception {
        // Leaves the user tab's dot to the messages alone.
        SessionStorage.shareInstance().setKnowHideLogoChoice(true);
        // With the hide-logo choice already known, both dots appear once the profile reports
        // unread system messages.
        startPanel(PlatformServer.TOKEN_MEMBER);
        final Fragment user = tabPage(MainTargetTab.USER);
        waitUntil(() -> view(user, "view_sys_message_red_dot").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activityView("view_user_unread_dot").getVisibility());

        // Opening the messages page clears the unread state: the manager's flag drops and both
        // dots hide, the row's as INVISIBLE and the user tab's as GONE.
        view(user, "ll_sys_message").performClick();
        final Fragment messages = childPage();
        assertTrue(messages instanceof HlxSysMessageFragment);
        final ListView list = view(messages, "lv_sys_list");
        waitUntil(() -> rows(list) == 20);
        idle();
        assertFalse(FloatUnreadMsgManager.getInstance().hasNewSysMsg());
        assertEquals(View.INVISIBLE, view(user, "view_sys_message_red_dot").getVisibility());
        assertEquals(View.GONE, activityView("view_user_unread_dot").getVisibility());
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 25);

        // Tapping a message shows its detail, with the time formatted as yyyy-MM-dd HH:mm.
        row(list, 0).performClick();
        ViewSwitcher switcher = view(messages, "vs_list_and_content");
        assertEquals(1, switcher.getDisplayedChild());
        View detail = switcher.getChildAt(1);
        assertEquals("系统消息1", text(detail, "tv_message_title"));
        assertTrue(text(detail, "tv_message_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals("这是第1条系统消息的内容", text(detail, "tv_message_content"));

        // The first back tap leaves the detail; passClickInterval is needed before the second tap,
        // which closes the page.
        view(messages, "iv_titlebar_back").performClick();
        assertEquals(0, switcher.getDisplayedChild());
        passClickInterval();
        view(messages, "iv_titlebar_back").performClick();
        idle();
        assertNull(childPage());

        // After the panel is destroyed and started again, the dots stay hidden once the fresh
        // profile has loaded.
        controller.pause().stop().destroy();
        startPanel(PlatformServer.TOKEN_MEMBER);
        final Fragment again = tabPage(MainTargetTab.USER);
        waitUntil(() -> !text(again.getView(), "tv_nick").isEmpty());
        idle();
        assertEquals(View.INVISIBLE, view(again, "view_sys_message_red_dot").getVisibility());
        assertEquals(View.GONE, activityView("view_user_unread_dot").getVisibility());
    }

    @Test
    public void rebuiltListPagesStillGetTheirReplies() throws Exception {
        startPanel(PlatformServer.TOKEN_MEMBER);
        view(tabPage(MainTargetTab.USER), "ll_sys_message").performClick();
        final Fragment messages = childPage();
        waitUntil(() -> rows((ListView) view(messages, "lv_sys_list")) == 20);
        // rebuildView recreates the page's views, and the new list must still fill from a reply,
        // so the page keeps getting its replies after a rebuild.
        rebuildView(messages);
        final ListView messageList = view(messages, "lv_sys_list");
        waitUntil(() -> rows(messageList) == 20);
        view(messages, "iv_titlebar_back").performClick();
        idle();

        view(tabPage(MainTargetTab.USER), "ll_my_coupon").performClick();
        waitUntil(() -> childPage() instanceof HlxDiscountCouponFragment);
        Fragment coupons = childPage();
        // The coupons page, rebuilt the same way, must still append its next page after a scroll:
        // 20 plus 2 makes 22 rows.
        rebuildView(coupons);
        final ListView couponList = view(coupons, "lv_coupon_list");
        scrollToEnd(couponList);
        waitUntil(() -> rows(couponList) == 22);
    }

    @Test
    public void myCouponsOpenWithTheFirstPageAndPageOnScroll() throws Exception {
        startPanel(PlatformServer.TOKEN_MEMBER);
        view(tabPage(MainTargetTab.USER), "ll_my_coupon").performClick();
        waitUntil(() -> childPage() instanceof HlxDiscountCouponFragment);
        Fragment coupons = childPage();
        final ListView list = view(coupons, "lv_coupon_list");
        // Rows are counted straight after the page appears, with no wait, so the first page is
        // already there when it opens.
        assertEquals(20, rows(list));
        assertEquals(View.GONE, view(coupons, "tv_coupon_empty_tip").getVisibility());

        View first = row(list, 0);
        // Only the first row shows the split line; the expiry line counts the hours left, here 23.
        assertEquals(View.VISIBLE, first.findViewById(HResources.id("first_item_split")).getVisibility());
        assertEquals("10", text(first, "tv_decrease"));
        assertEquals("满100可用", text(first, "tv_limit"));
        assertEquals("历史优惠券1", text(first, "tv_title"));
        assertEquals("满100元减10元", text(first, "tv_detail"));
        assertTrue(text(first, "tv_period_of_validity").startsWith("有效期："));
        assertEquals("23小时后过期，请及时使用哦~", text(first, "tv_expire_time"));
        assertEquals(View.GONE, row(list, 1).findViewById(HResources.id("first_item_split")).getVisibility());

        scrollToEnd(list);
        waitUntil(() -> rows(list) == 22);
    }

    @Test
    public void noCouponsShowTheirEmptyTip() throws Exception {
        // Signs in with the new-user token, whose coupon list is empty, so the page shows its
        // empty tip.
        startPanel(PlatformServer.TOKEN_NEW);
        view(tabPage(MainTargetTab.USER), "ll_my_coupon").performClick();
        waitUntil(() -> childPage() instanceof HlxDiscountCouponFragment);
        assertEquals(View.VISIBLE, view(childPage(), "tv_coupon_empty_tip").getVisibility());
    }
}
