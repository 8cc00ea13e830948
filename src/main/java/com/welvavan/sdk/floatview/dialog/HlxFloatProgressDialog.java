/*
 * A modal dialog whose text setTipContent can change while it is showing. Touching outside does
 * not close it, but the back key still cancels it.
 */
package com.welvavan.sdk.floatview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class HlxFloatProgressDialog extends Dialog {
    /**
     * Looked up once in the constructor so that setTipContent can update it later.
     */
    private final TextView mTvTip;

    public HlxFloatProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_layout_progress_dialog"));
        setCanceledOnTouchOutside(false);
        mTvTip = findViewById(HResources.id("tv_tip"));
    }

    public void setTipContent(String tip) {
        mTvTip.setText(tip);
    }
}
