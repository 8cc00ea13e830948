/*
 * Holds at most one progress dialog. Each show first dismisses the previous one, then builds a new
 * HlxFloatProgressDialog on the given activity.
 */
package com.welvavan.sdk.framework.base.widget.dialog;

import android.app.Activity;

import com.welvavan.sdk.floatview.dialog.HlxFloatProgressDialog;
import com.welvavan.sdk.framework.base.utils.HlxUtilsDialog;

/**
 * Keeps one progress dialog at a time, shown on the activity it is asked for.
 */
public class DialogManager {
    private HlxFloatProgressDialog mProgressDialog;

    public DialogManager(Activity activity) {
    }

    public void showProgressDialog(Activity activity, String tip, boolean cancelable) {
        // Without this, a second call would leave the earlier dialog on screen with no reference
        // left to dismiss it.
        dismissDialog();
        mProgressDialog = new HlxFloatProgressDialog(activity);
        mProgressDialog.setTipContent(tip);
        mProgressDialog.setCancelable(cancelable);
        HlxUtilsDialog.safeShowDialog(activity, mProgressDialog);
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
