package com.welvavan.sdk.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives events from EventNotifyCenter: subclasses declare public methods annotated with
 * {@link EventNotifyCenter.MessageHandler}, whose parameters are the event's arguments.
 */
public class CallbackHandler extends Handler {

    public CallbackHandler() {
        // It is bound to the main looper, so it can be created on any thread.
        super(Looper.getMainLooper());
    }
}
