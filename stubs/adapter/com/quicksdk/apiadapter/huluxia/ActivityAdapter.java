package com.quicksdk.apiadapter.huluxia;

import android.content.Context;

import com.welvavan.sdk.SdkConfig;

/**
 * Stand-in for the channel adapter of the aggregating SDK that loads this plug-in: it resolves a
 * resource of the plug-in by name and type in the app's resources, as HResources does.
 */
public class ActivityAdapter {

    public static int getResId(String name, String type) {
        Context context = SdkConfig.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
