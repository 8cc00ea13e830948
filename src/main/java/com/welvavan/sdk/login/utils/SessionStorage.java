package com.welvavan.sdk.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.SdkConfig;

/**
 * The user's remembered choices about the float ball.
 */
public class SessionStorage {
    private static final SessionStorage sInstance = new SessionStorage();
    private static final String KEY_KNOW_HIDE_LOGO_CHOICE = "know_hide_logo_choice";
    private static final String KEY_HIDE_LOGO_NOTIP = "hide_logo_notip";

    public static SessionStorage shareInstance() {
        return sInstance;
    }

    /**
     * Whether the user has once opened the hide-floater entry.
     */
    public boolean isKnowHideLogoChoice() {
        // Stays false until the first set, for example on a fresh install.
        return preferences().getBoolean(KEY_KNOW_HIDE_LOGO_CHOICE, false);
    }

    public void setKnowHideLogoChoice(boolean know) {
        // apply() writes to disk in the background. A read right after still sees the new value.
        preferences().edit().putBoolean(KEY_KNOW_HIDE_LOGO_CHOICE, know).apply();
    }

    /**
     * Whether the float ball is hidden without asking first.
     */
    public boolean isHideLogoNotip() {
        return preferences().getBoolean(KEY_HIDE_LOGO_NOTIP, false);
    }

    public void setHideLogoNotip(boolean noTip) {
        preferences().edit().putBoolean(KEY_HIDE_LOGO_NOTIP, noTip).apply();
    }

    private SharedPreferences preferences() {
        // Looked up on every call rather than cached. SdkConfig's context only has to be set
        // before the first read or write, not when this class loads.
        return SdkConfig.getInstance().getContext().getSharedPreferences("hlx_session", Context.MODE_PRIVATE);
    }
}
