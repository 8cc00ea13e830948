/*
 * Checks the panel's bottom tabs: the panel opens on the user tab, each tab tap shows its own
 * fragment and hides the one before, and the tab views' selected state follows.
 * executePendingTransactions runs each fragment switch synchronously so the assertions see it.
 */
package com.welvavan.sdk;

import android.widget.TextView;

import com.welvavan.sdk.floatview.fragment.HlxBenefitsFragment;
import com.welvavan.sdk.floatview.fragment.HlxExchangeBindFragment;
import com.welvavan.sdk.floatview.fragment.HlxNoticeBoardFragment;
import com.welvavan.sdk.floatview.fragment.HlxUserFragment;
import com.welvavan.sdk.floatview.startup.HlxMainActivity.MainTargetTab;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HlxMainActivityTest extends PanelTestBase {

    @Test
    public void startsOnTheUserTabAndEachTabShowsItsPage() throws Exception {
        startPanel(PlatformServer.TOKEN_MEMBER);
        assertTrue(tabPage(MainTargetTab.USER) instanceof HlxUserFragment);
        assertTrue(tabPage(MainTargetTab.USER).isVisible());
        assertTrue(activityView("ll_tab_user").isSelected());
        // The nickname arrives with the profile request, so the test waits for it rather than
        // reading it at once.
        waitUntil(() -> "星悦玩家".equals(((TextView) view(tabPage(MainTargetTab.USER), "tv_nick")).getText().toString()));

        activityView("ll_tab_benefits").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabPage(MainTargetTab.BENEFITS) instanceof HlxBenefitsFragment);
        assertTrue(tabPage(MainTargetTab.BENEFITS).isVisible());
        assertFalse(tabPage(MainTargetTab.USER).isVisible());

        activityView("ll_tab_notice").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabPage(MainTargetTab.NOTICE) instanceof HlxNoticeBoardFragment);
        assertTrue(tabPage(MainTargetTab.NOTICE).isVisible());

        activityView("ll_tab_service").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabPage(MainTargetTab.CUSTOMER_SERVICE) instanceof HlxExchangeBindFragment);
        assertTrue(tabPage(MainTargetTab.CUSTOMER_SERVICE).isVisible());
        assertTrue(activityView("ll_tab_service").isSelected());
        assertFalse(activityView("ll_tab_user").isSelected());

        activityView("ll_tab_user").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabPage(MainTargetTab.USER).isVisible());
        // Returning to the user tab reuses its fragment: after all four tabs are visited the
        // manager holds exactly four fragments, so revisiting a tab adds none.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }
}
