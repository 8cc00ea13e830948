package com.welvavan.sdk.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus: a message sent under an event class reaches every handler method, annotated with that
 * message, of the CallbackHandlers registered for the class.
 */
public class EventNotifyCenter {

    /**
     * RUNTIME retention is needed for getAnnotation to find it by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    private static final Map<Class<?>, List<CallbackHandler>> sHandlers = new HashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void add(Class<?> event, CallbackHandler handler) {
        List<CallbackHandler> handlers = sHandlers.get(event);
        if (handlers == null) {
            handlers = new ArrayList<>();
            sHandlers.put(event, handlers);
        }
        // A handler added twice for the same event is kept once, so it gets each message once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Removes the handler from every event. The static map holds handlers strongly until this is
     * called.
     */
    public static synchronized void remove(CallbackHandler handler) {
        for (List<CallbackHandler> handlers : sHandlers.values()) {
            handlers.remove(handler);
        }
    }

    /**
     * Calls the handlers on the calling thread. They are taken from a copy, so a handler may remove
     * itself or others while the message is delivered.
     */
    public static void notifyEvent(Class<?> event, int message, Object... args) {
        List<CallbackHandler> handlers;
        synchronized (EventNotifyCenter.class) {
            // Copying under the lock lets other threads add or remove handlers while this delivery
            // runs.
            handlers = sHandlers.containsKey(event)
                    ? new ArrayList<>(sHandlers.get(event)) : new ArrayList<CallbackHandler>();
        }
        for (CallbackHandler handler : handlers) {
            // getDeclaredMethods sees only the handler's own class, so annotated methods inherited
            // from a superclass are never called.
            for (Method method : handler.getClass().getDeclaredMethods()) {
                MessageHandler annotation = method.getAnnotation(MessageHandler.class);
                if (annotation != null && annotation.message() == message) {
                    // The args must match the method's parameters in number and type, or invoke
                    // throws IllegalArgumentException.
                    invoke(handler, method, args);
                }
            }
        }
    }

    /**
     * Delivers the message later on the main thread, to the handlers registered by then.
     */
    public static void notifyEventUiThread(final Class<?> event, final int message, final Object... args) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyEvent(event, message, args);
            }
        });
    }

    private static void invoke(CallbackHandler handler, Method method, Object[] args) {
        // Handlers are usually anonymous classes, whose methods are not accessible from here.
        method.setAccessible(true);
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A handler's own exception is rethrown with its cause, and the handlers after it are
            // not called.
            throw new RuntimeException(e.getCause());
        }
    }
}
