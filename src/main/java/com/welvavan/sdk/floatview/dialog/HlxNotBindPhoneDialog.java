package com.welvavan.sdk.floatview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welvavan.sdk.framework.base.HResources;

/**
 * Tells the user that the password can only be changed with a bound phone, and offers binding one.
 */
public class HlxNotBindPhoneDialog extends Dialog {

    public interface IBindPhoneClickListener {
        void onBindPhoneClick(boolean isBindPhone);
    }

    /**
     * Null until set. A tap then only dismisses.
     */
    private IBindPhoneClickListener mBindPhoneClickListener;

    /**
     * Each call builds a new dialog. Nothing is shared between calls.
     */
    public static HlxNotBindPhoneDialog getInstance(Context context) {
        return new HlxNotBindPhoneDialog(context);
    }

    private HlxNotBindPhoneDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_not_bind_phone_tip"));
        findViewById(HResources.id("tv_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the page it opens is not covered by this
                // dialog.
                dismiss();
                if (mBindPhoneClickListener != null) {
                    // No phone is bound, so the bind page is asked for.
                    mBindPhoneClickListener.onBindPhoneClick(false);
                }
            }
        });
    }

    public void setBindPhoneClickListener(IBindPhoneClickListener listener) {
        mBindPhoneClickListener = listener;
    }
}
