/*
 * Reads through the context that SdkConfig.init stored, so init must have run first.
 */
package com.welvavan.sdk;

import android.provider.Settings;

public class UtilsAndroid {

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(SdkConfig.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
