/*
 * Holds the SDK's process-wide settings in one instance made when the class loads. The getters
 * return null until init runs, and both FloatViewManager.show and HlxMainActivity.onCreate call
 * init, so either entry fills the settings.
 */
package com.welvavan.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings: the application context, and the server address and the game's apk id, both
 * read from the manifest's meta-data.
 */
public class SdkConfig {
    private static final SdkConfig sInstance = new SdkConfig();

    private Context mContext;
    private String mServerUrl;
    private String mApkId;

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity after it ends.
        mContext = context.getApplicationContext();
        try {
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            mServerUrl = metaData.getString("hlx_server_url");
            // String.valueOf accepts the value even when the manifest stores it as a number; a
            // missing key gives the string "null".
            mApkId = String.valueOf(metaData.get("hlx_apk_id"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getApkId() {
        return mApkId;
    }
}
