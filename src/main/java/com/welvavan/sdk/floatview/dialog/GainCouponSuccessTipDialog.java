/*
 * A title-less dialog built entirely in its constructor. Its tv_confirm view only dismisses it, so
 * callers just construct and show it.
 */
package com.welvavan.sdk.floatview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welvavan.sdk.framework.base.HResources;

/**
 * Says that the coupon was claimed and where to find it.
 */
public class GainCouponSuccessTipDialog extends Dialog {

    public GainCouponSuccessTipDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_dialog_gain_coupon_success_tip"));
        findViewById(HResources.id("tv_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
