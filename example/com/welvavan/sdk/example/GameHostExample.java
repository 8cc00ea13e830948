package com.welvavan.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.floatview.manager.FloatViewManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.Session;
import com.welvavan.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part under Robolectric: a plain activity shows the float ball, the SDK's
 * sign-in (not in this code) leaves the stand-in member's token in the session, a tap on the ball
 * opens the panel, and what its user tab shows is printed once the stand-in server has answered.
 * Run: mvn -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewManager.getInstance().show(game);
        PlatformServer server = PlatformServer.start(SdkConfig.getInstance().getServerUrl(),
                SdkConfig.getInstance().getApkId());
        try {
            Session.sharedSession().setToken(PlatformServer.TOKEN_MEMBER);

            ViewGroup content = game.findViewById(android.R.id.content);
            // show added the ball last, so it is the content view's last child. Robolectric
            // records the click's intent instead of starting the panel.
            content.getChildAt(content.getChildCount() - 1).performClick();
            Intent intent = shadowOf(game).getNextStartedActivity();
            // The panel is built from that recorded intent, as the platform would do.
            HlxMainActivity panel = Robolectric.buildActivity(HlxMainActivity.class, intent).setup().get();

            TextView nick = panel.findViewById(HResources.id("tv_nick"));
            // Waits at most 500 × 10 ms = 5 s for the nickname. Each pass runs the main looper,
            // where replies are delivered.
            for (int i = 0; i < 500 && nick.getText().length() == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("The panel's user tab shows:");
            print(panel.findViewById(HResources.id("container")));
            System.out.println("Tabs:");
            // The user tab's parent is the tab bar, so every tab's label is printed.
            print((View) panel.findViewById(HResources.id("ll_tab_user")).getParent());
        } finally {
            // Stops the server even when a step above throws.
            server.stop();
        }
    }

    private static void print(View view) {
        // Hidden or gone views are skipped with everything under them.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView prints nothing. A group's children print in their order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
