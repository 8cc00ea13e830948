package com.welvavan.sdk.framework.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class HlxUtilsDialog {

    /**
     * Shows the dialog unless its activity is finishing, where showing it would fail.
     */
    public static void safeShowDialog(Context context, Dialog dialog) {
        // A context that is not an Activity is never checked, and its dialog is always shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
