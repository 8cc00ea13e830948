/*
 * Two-choice confirmation dialog built from the hlx_dialog_type_secondary layout, whose views are
 * looked up by name once, in the constructor. Callers set the message and the two choice texts,
 * may show the tick-box row with its tip, and register one callback. Either choice dismisses the
 * dialog and then calls the matching callback method. Dismissing does not reset the tick box, so
 * getAdditionalCbCheckStatus still reads its state inside the callback.
 */
package com.welvavan.sdk.framework.base.widget.dialog.standard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

/**
 * A message with two choices, left and right, and an optional tick box under the message.
 */
public class TypeDialogSecondary extends Dialog {

    public interface IDialogCallback {
        void onLeftChoice();

        void onRightChoice();
    }

    private final TextView mTvMessage;
    private final View mAdditionalContainer;
    private final CheckBox mCbAdditional;
    private final TextView mTvAdditionalTip;
    private final TextView mTvLeftChoice;
    private final TextView mTvRightChoice;
    private IDialogCallback mCallback;

    public TypeDialogSecondary(Context context, boolean cancelable) {
        super(context);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_dialog_type_secondary"));
        setCancelable(cancelable);
        mTvMessage = findViewById(HResources.id("tv_msg"));
        mAdditionalContainer = findViewById(HResources.id("ll_additional_choice"));
        mCbAdditional = findViewById(HResources.id("cb_additional_choice"));
        mTvAdditionalTip = findViewById(HResources.id("tv_additional_choice"));
        mTvLeftChoice = findViewById(HResources.id("tv_left_choice"));
        mTvRightChoice = findViewById(HResources.id("tv_right_choice"));
        mTvLeftChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the callback runs. With no callback registered, a
                // choice only closes the dialog.
                dismiss();
                if (mCallback != null) {
                    mCallback.onLeftChoice();
                }
            }
        });
        mTvRightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onRightChoice();
                }
            }
        });
    }

    /**
     * An animation resource of 0 means none, so the dialog appears without its entrance
     * transition.
     */
    public void removeEnterAnimation() {
        getWindow().setWindowAnimations(0);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tick-box row takes no space in the layout.
     */
    public void showAdditionalContainer(boolean show) {
        mAdditionalContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAdditionalTip(String tip) {
        mTvAdditionalTip.setText(tip);
    }

    public boolean getAdditionalCbCheckStatus() {
        return mCbAdditional.isChecked();
    }

    public void setLeftChoiceText(String text) {
        mTvLeftChoice.setText(text);
    }

    public void setRightChoiceText(String text) {
        mTvRightChoice.setText(text);
    }

    /**
     * Replaces any earlier callback; only one is kept.
     */
    public void addOnClickCallback(IDialogCallback callback) {
        mCallback = callback;
    }
}
