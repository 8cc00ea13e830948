/*
 * The constructor builds a title-less dialog, fills the code and usage views from its arguments,
 * and wires the copy view to put the code on the clipboard and show a toast. The dialog stays open
 * after copying.
 */
package com.welvavan.sdk.floatview.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;

/**
 * Shows a gift bag's redeem code and how to use it; the code can be copied.
 */
public class GiftBagRedeemCodeDialog extends Dialog {

    public GiftBagRedeemCodeDialog(final Context context, final String redeemCode, String exchangeMethod) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HResources.layout("hlx_dialog_gift_bag_redeem_code"));
        ((TextView) findViewById(HResources.id("tv_redeem_code"))).setText(redeemCode);
        ((TextView) findViewById(HResources.id("tv_redeem_way"))).setText(exchangeMethod);
        findViewById(HResources.id("tv_copy_redeem_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label only describes the clip to the system; the copied text is the
                // redeemCode passed in, captured through the final parameter.
                clipboard.setPrimaryClip(ClipData.newPlainText("redeem_code", redeemCode));
                UIHelper.toast(context, "兑换码已复制");
            }
        });
    }
}
