/*
 * show fills SdkConfig, adds the ball to the activity's content frame and subscribes mCallback to
 * SdkEvent messages. Message 1536 hides the ball and starts the accelerometer listener. The first
 * reading over the limit unregisters the listener and shows the ball again, so each hide answers
 * one shake. The ball and sensor manager from the last show are the state these callbacks share.
 */
package com.welvavan.sdk.floatview.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;

/**
 * The game's entry to the panel: the float ball on the game's window, whose tap opens the panel.
 * Once the user hides the ball, shaking the phone shows it again.
 */
public class FloatViewManager implements SensorEventListener {
    /**
     * A single instance, so the event handler and sensor callbacks reach the ball that show
     * placed.
     */
    private static final FloatViewManager sInstance = new FloatViewManager();
    /**
     * Acceleration, gravity included, above which a reading counts as a shake.
     */
    private static final float SHAKE_ACCELERATION = 2 * SensorManager.GRAVITY_EARTH;

    private View mLogo;
    private SensorManager mSensorManager;

    public static FloatViewManager getInstance() {
        return sInstance;
    }

    public void show(final Activity game) {
        SdkConfig.getInstance().init(game);
        ImageView logo = new ImageView(game);
        logo.setImageResource(HResources.drawable("hlx_float_normal"));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.startActivity(new Intent(game, HlxMainActivity.class));
            }
        });
        int size = UtilsScreen.dipToPx(game, 48);
        FrameLayout content = game.findViewById(android.R.id.content);
        // START with CENTER_VERTICAL puts the ball in the middle of the left edge in left-to-right
        // layouts. Because it is added last, it draws above the game's views.
        content.addView(logo, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        mLogo = logo;
        mSensorManager = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The hide message takes effect only after show has subscribed the callback, which uses
        // the mLogo and mSensorManager set above.
        EventNotifyCenter.add(SdkEvent.class, mCallback);
    }

    private final CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1536)
        public void onHideLogo() {
            mLogo.setVisibility(View.GONE);
            mSensorManager.registerListener(FloatViewManager.this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The magnitude includes gravity, so a phone at rest reads about 9.8 and stays under the
        // limit of about 19.6; only a jolt past twice gravity counts as a shake.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
            mSensorManager.unregisterListener(this);
            mLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
