/*
 * Drives the panel's benefits tab against PlatformServer, signed in with the member token,
 * covering tab switching and click reports, coupon claims and gift-bag redeem codes, and the
 * refused, failed and empty cases. Each test opens the panel, taps the benefits tab and takes the
 * wanted page from that tab, then waits until asynchronous replies show up in list adapters,
 * dialogs or toasts. The server counts the clicks it receives, and stopping it makes later
 * requests fail as network errors.
 */
package com.welvavan.sdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.floatview.dialog.GainCouponSuccessTipDialog;
import com.welvavan.sdk.floatview.dialog.GiftBagRedeemCodeDialog;
import com.welvavan.sdk.floatview.fragment.HlxDiscountCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxGainCouponFragment;
import com.welvavan.sdk.floatview.fragment.HlxGiftBagFragment;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity.MainTargetTab;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.widget.pager.PagerSlidingIndicator;
import com.welvavan.sdk.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.data.CouponInfo;
import com.welvavan.sdk.module.SimpleBaseInfo;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BenefitsTest extends PanelTestBase {

    /**
     * idle lets the tab tap take effect before tabPage and pageOf look up the requested page
     * inside the benefits tab.
     */
    private Fragment openBenefits(Class<? extends Fragment> page) throws Exception {
        startPanel(PlatformServer.TOKEN_MEMBER);
        activityView("ll_tab_benefits").performClick();
        idle();
        return pageOf(tabPage(MainTargetTab.BENEFITS), page);
    }

    @Test
    public void theTabStripSwitchesPagesOnTapAndSwipeAndReportsEach() throws Exception {
        openBenefits(HlxGainCouponFragment.class);
        // Both views are looked up by resource name in the benefits tab itself, not in the inner
        // page.
        PagerSlidingIndicator indicator = view(tabPage(MainTargetTab.BENEFITS), "pager_sliding_indicator");
        SelectedViewPager pager = view(tabPage(MainTargetTab.BENEFITS), "vp_pager");
        // The indicator's first child holds the tab labels: child 0 is the coupon tab, child 1 the
        // gift tab.
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals("优惠劵", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("礼包", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // A tap moves the pager to page 1 and selects that label at once, but its click report
        // reaches the server asynchronously, hence waitUntil.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        waitUntil(() -> server.clickCount(HlxClickConstants.EVENT_CLICK_BENEFITS_GIFT_BAG) == 1);

        // Moving the pager from code, as a swipe would, must also select the coupon label and
        // report a coupon-tab click.
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        waitUntil(() -> server.clickCount(HlxClickConstants.EVENT_CLICK_BENEFITS_COUPON) == 1);
    }

    @Test
    public void couponsShowThisGameFirstThenAllAndAClaimMovesOneToMyCoupons() throws Exception {
        Fragment page = openBenefits(HlxGainCouponFragment.class);
        final ListView list = view(page, "lv_list");
        // Three rows on first load, with the show-all button visible while only this game's
        // coupons are listed.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View showAll = view(page, "tv_show_all_coupon");
        assertEquals(View.VISIBLE, showAll.getVisibility());

        // Row 1 is a coupon the member can claim; its claim button is fl_gain_coupon.
        View memberCoupon = row(list, 1);
        assertEquals("会员专享券", text(memberCoupon, "tv_title"));
        assertEquals("满200可用", text(memberCoupon, "tv_use_condition"));
        memberCoupon.findViewById(HResources.id("fl_gain_coupon")).performClick();
        // A successful claim removes the row, opens the success dialog and sets the my-coupon red
        // dot.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GainCouponSuccessTipDialog);
        assertTrue(FloatUnreadMsgManager.getInstance().hasMyCouponDotTip());

        // Show all reloads the list with every game's coupons: the third row is then the
        // platform-wide one, and the button hides.
        showAll.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("全平台通用券", text(row(list, 2), "tv_title"));
        assertEquals(View.GONE, showAll.getVisibility());

        // The claimed coupon must now head the user's own coupon list, opened from the user tab.
        activityView("ll_tab_user").performClick();
        idle();
        view(tabPage(MainTargetTab.USER), "ll_my_coupon").performClick();
        waitUntil(() -> childPage() instanceof HlxDiscountCouponFragment);
        ListView myCoupons = view(childPage(), "lv_coupon_list");
        assertEquals("会员专享券", ((CouponInfo) myCoupons.getAdapter().getItem(0)).title);
    }

    @Test
    public void anUnclaimableCouponShowsItsConditionAndSendsNothing() throws Exception {
        Fragment page = openBenefits(HlxGainCouponFragment.class);
        final ListView list = view(page, "lv_list");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 2 needs a member level the member token lacks, and its detail line states that
        // condition.
        View topCoupon = row(list, 2);
        assertEquals("星悦6级会员可领取", text(topCoupon, "tv_detail"));

        topCoupon.findViewById(HResources.id("fl_gain_coupon")).performClick();
        // Sleeping and then idling gives any stray request time to arrive, so a zero click count
        // and an unchanged row count show that nothing was sent.
        Thread.sleep(300);
        idle();
        assertEquals(0, server.clickCount(HlxClickConstants.EVENT_CLICK_BENEFITS_RECEIVE_COUPON));
        assertEquals(3, list.getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aClaimTheServerRefusesOrThatFailsToastsAndKeepsTheRow() throws Exception {
        Fragment page = openBenefits(HlxGainCouponFragment.class);
        final ListView list = view(page, "lv_list");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // A one-element array, so the anonymous handler can set a flag that the lambda reads.
        final boolean[] claimedElsewhere = {false};
        // Claims coupon 102 through HttpMgr directly, as another device would, so the later tap on
        // row 1 is refused; the handler checks its own tag so the panel's replies leave the flag
        // alone.
        CallbackHandler otherDevice = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 1308)
            public void onClaimed(String tag, long id, SimpleBaseInfo info) {
                claimedElsewhere[0] = "other device".equals(tag) && info.isSucc();
            }
        };
        EventNotifyCenter.add(SdkEvent.class, otherDevice);
        HttpMgr.getInstance().acquireCoupon("other device", 102);
        waitUntil(() -> claimedElsewhere[0]);
        // Removed so later 1308 replies no longer touch the flag.
        EventNotifyCenter.remove(otherDevice);

        // The server's refusal message comes back as a toast.
        row(list, 1).findViewById(HResources.id("fl_gain_coupon")).performClick();
        waitUntil(() -> "已经领取过该优惠券".equals(latestToast()));
        // With the server stopped, the claim gets no reply, which reaches listeners as null data
        // and a network-error toast; neither failure removes a row or opens the dialog.
        server.stop();
        row(list, 0).findViewById(HResources.id("fl_gain_coupon")).performClick();
        waitUntil(() -> "网络出错了，请重试".equals(latestToast()));
        assertEquals(3, list.getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGameWithoutCouponsShowsTheEmptyTip() throws Exception {
        // Switches the server to a game without coupons before the panel opens, so the first load
        // comes back empty.
        restartServerForAnotherGame();
        final Fragment page = openBenefits(HlxGainCouponFragment.class);
        waitUntil(() -> view(page, "tv_empty_tip").getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) view(page, "lv_list")).getAdapter().getCount());
    }

    @Test
    public void aGiftBagGivesItsCodeOnceAndShowsTheSameCodeAgain() throws Exception {
        Fragment page = openBenefits(HlxGiftBagFragment.class);
        final ListView list = view(page, "lv_list");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 0 is an unclaimed bag that shows the claim label.
        View starter = row(list, 0);
        assertEquals("领取", text(starter, "tv_confirm"));

        // Claiming fetches a redeem code from the server and shows it in a dialog; the code has 10
        // characters.
        starter.findViewById(HResources.id("tv_confirm")).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftBagRedeemCodeDialog);
        GiftBagRedeemCodeDialog dialog = (GiftBagRedeemCodeDialog) ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(HResources.id("tv_redeem_code"))).getText().toString();
        assertEquals(10, code.length());
        // The copy button must put exactly the shown code on the clipboard.
        dialog.findViewById(HResources.id("tv_copy_redeem_code")).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.dismiss();

        // After the claim, the row shows the view label, and tapping it reopens the dialog with
        // the same code at once, with no new claim, so the server counts just one receive click.
        View claimed = row(list, 0);
        assertEquals("查看", text(claimed, "tv_confirm"));
        claimed.findViewById(HResources.id("tv_confirm")).performClick();
        GiftBagRedeemCodeDialog again = (GiftBagRedeemCodeDialog) ShadowDialog.getLatestDialog();
        assertEquals(code, ((TextView) again.findViewById(HResources.id("tv_redeem_code"))).getText().toString());
        assertEquals(1, server.clickCount(HlxClickConstants.EVENT_CLICK_BENEFITS_GIFT_BAG_RECEIVE));
    }

    @Test
    public void aBagWithNoneLeftSaysSoAndAnUnmetBagShowsItsCondition() throws Exception {
        Fragment page = openBenefits(HlxGiftBagFragment.class);
        final ListView list = view(page, "lv_list");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 1 has no codes left, so a tap only shows a toast.
        View usedUp = row(list, 1);
        assertEquals("已领完", text(usedUp, "tv_confirm"));
        usedUp.findViewById(HResources.id("tv_confirm")).performClick();
        assertEquals("没有礼包了,请看一下其他礼包", latestToast());

        // Row 2's level condition is unmet, so a tap must show no toast, send no report and open
        // no dialog, checked after a pause and idle.
        View unmet = row(list, 2);
        assertEquals("未达标（星悦6级）", text(unmet, "tv_confirm"));
        int toasts = ShadowToast.shownToastCount();
        unmet.findViewById(HResources.id("tv_confirm")).performClick();
        Thread.sleep(300);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, server.clickCount(HlxClickConstants.EVENT_CLICK_BENEFITS_GIFT_BAG_RECEIVE));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRedeemThatFailsToastsAndLeavesTheBagClaimable() throws Exception {
        Fragment page = openBenefits(HlxGiftBagFragment.class);
        final ListView list = view(page, "lv_list");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Stopping the server before the tap makes the redeem request fail, and the row keeps its
        // claim label so the user can try again.
        server.stop();
        row(list, 0).findViewById(HResources.id("tv_confirm")).performClick();
        waitUntil(() -> "网络出错了，请重试".equals(latestToast()));
        assertEquals("领取", text(row(list, 0), "tv_confirm"));
    }
}
