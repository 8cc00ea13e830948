package com.welvavan.sdk;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.Session;
import com.welvavan.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on the configured address and the panel as the float ball opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestBase {
    protected PlatformServer server;
    protected ActivityController<HlxMainActivity> controller;
    protected HlxMainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Config is initialised first because the server address and apk id below are read from
        // it.
        SdkConfig.getInstance().init(RuntimeEnvironment.getApplication());
        server = PlatformServer.start(SdkConfig.getInstance().getServerUrl(), SdkConfig.getInstance().getApkId());
        // Each test starts as the member account; startPanel or a test sets another token where it
        // needs one.
        Session.sharedSession().setToken(PlatformServer.TOKEN_MEMBER);
        // The unread counts live in a singleton that outlives a single test, so they are reset
        // before each one.
        FloatUnreadMsgManager.getInstance().setSysCount(0);
        FloatUnreadMsgManager.getInstance().setMyCouponDotTip(0);
    }

    /** A stand-in with nothing published for this game: no coupons of its own, gift bags or notices. */
    protected void restartServerForAnotherGame() throws Exception {
        // The running server is stopped first because the new one takes the same configured
        // address.
        server.stop();
        server = PlatformServer.start(SdkConfig.getInstance().getServerUrl(), "9999");
    }

    @After
    public void stopAll() {
        // controller stays null in tests that never open the panel.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected HlxMainActivity startPanel(String token) {
        Session.sharedSession().setToken(token);
        // setup() takes the activity through create, start and resume to visible before returning.
        controller = Robolectric.buildActivity(HlxMainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper, where the stand-in's replies arrive, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. Each pass idles the looper before testing, so a reply already queued
        // counts on the first pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep lets work off the main thread advance and post its results before
            // the next pass.
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass after which a second tap on the same view counts again. */
    protected static void passClickInterval() {
        // Advances the main looper's clock by 600 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A row of the list as its adapter makes it. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row instead of reusing one.
        return list.getAdapter().getView(position, null, list);
    }

    protected Fragment tabPage(HlxMainActivity.MainTargetTab tab) {
        // Tab pages are tagged with the enum constant's name.
        return activity.getSupportFragmentManager().findFragmentByTag(tab.name());
    }

    protected Fragment childPage() {
        return activity.getSupportFragmentManager().findFragmentById(HResources.id("fl_child_view_holder"));
    }

    /** The page of that type among the fragment's child pages. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T pageOf(Fragment parent, Class<T> type) {
        // Returns the first match, so a second page of the same type is never reached.
        for (Fragment page : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (T) page;
            }
        }
        // Failing here gives a clear message instead of a NullPointerException later.
        throw new AssertionError(type + " is not a page of " + parent);
    }

    /** Destroys the page's view and builds a new one on the same fragment, as a pager or the back stack does. */
    protected static void rebuildView(Fragment page) {
        // commitNow runs each step at once, so the old view is gone before attach builds the new
        // one, and the new view is ready when this returns.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Fragment fragment, String id) {
        // getView() is null before the view is built or after it is destroyed, and this then
        // throws NullPointerException.
        return (T) fragment.getView().findViewById(HResources.id(id));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T activityView(String id) {
        return (T) activity.findViewById(HResources.id(id));
    }

    protected static String text(View parent, String id) {
        return ((TextView) parent.findViewById(HResources.id(id))).getText().toString();
    }

    protected static String latestToast() {
        // Only the latest toast is returned; earlier toasts in the same test are not checked.
        return ShadowToast.getTextOfLatestToast();
    }
}
