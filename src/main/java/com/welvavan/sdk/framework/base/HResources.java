/*
 * Resolves the SDK's resource ids by name at run time: each typed helper passes its resource type
 * to Resources.getIdentifier, in the package of the context that SdkConfig holds.
 */
package com.welvavan.sdk.framework.base;

import android.content.Context;

import com.welvavan.sdk.SdkConfig;

/**
 * Looks resources up by name in the app's resources, into which the SDK's are merged.
 */
public class HResources {

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int color(String name) {
        return get(name, "color");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    private static int get(String name, String type) {
        Context context = SdkConfig.getInstance().getContext();
        // getIdentifier gives 0 for an unknown name instead of throwing, and SdkConfig must
        // already hold a context.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
