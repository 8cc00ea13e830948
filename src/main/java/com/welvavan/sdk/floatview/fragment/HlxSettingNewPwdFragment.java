/*
 * Screen for choosing a new password, typed twice. submit runs its checks in a fixed order and
 * stops at the first one that fails, showing a toast and in most cases refocusing the field at
 * fault. Only when every check passes does it show a progress dialog and send an MD5 hash of the
 * new password through AccountMgr. The outcome returns as SdkEvent message 1045 to mLoginCallbak,
 * which hides the dialog, shows the message and leaves the screen on success. The back button asks
 * the enclosing HlxChangePwdPagerFragment to go back.
 */
package com.welvavan.sdk.floatview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.dialog.HlxFloatProgressDialog;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.HlxUtilsDialog;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsViewHelper;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.AccountMgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlxSettingNewPwdFragment extends PagerFragment implements View.OnClickListener {

    /**
     * Resource ids resolved by name in onCreateView; onClick compares the tapped view against
     * id_back.
     */
    private int id_tv_new;
    private int id_tv_confirm;
    private int id_tv_submit;
    private int id_back;
    private View mRlTitleBar;

    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private TextView mSubmit;
    /**
     * Reused while it is on screen; showLoading creates a new one only when none is showing.
     */
    private HlxFloatProgressDialog mFloatProgressDialog;

    public static HlxSettingNewPwdFragment getInstance() {
        return new HlxSettingNewPwdFragment();
    }

    /**
     * Handles event id 1045, carrying a success flag and a message to show.
     */
    private CallbackHandler mLoginCallbak = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1045)
        public void onResult(boolean succ, final String msg) {
            showLoading(false);
            UIHelper.toast(getActivity(), msg);
            if (succ) {
                // On success, the activity's back action leaves this screen.
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable
                    ViewGroup container,
            Bundle savedInstanceState) {
        int layout_fragment_change_pwd = HResources.layout("hlx_fragment_change_pwd");
        View view = inflater.inflate(layout_fragment_change_pwd, container, false);


        id_back = HResources.id("back");
        id_tv_new = HResources.id("tv_new");
        id_tv_confirm = HResources.id("tv_confirm");
        id_tv_submit = HResources.id("tv_submit");
        int id_rl_title_bar = HResources.id("rl_title_bar");

        view.findViewById(id_back).setOnClickListener(this);
        mRlTitleBar = view.findViewById(id_rl_title_bar);
        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());

        mNewPwd = view.findViewById(id_tv_new);
        // The visible-password variation shows the typed characters instead of masking them.
        mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mConfirmPwd = view.findViewById(id_tv_confirm);
        mConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mSubmit = view.findViewById(id_tv_submit);

        mNewPwd.requestFocus();
        // Opens the soft keyboard on the new-password field, passing a delay argument of 500.
        UIHelper.showInputMethod(mNewPwd, 500);
        mConfirmPwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter submits, so one press does not submit twice;
                // returning false still lets the field handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return false;
            }
        });

        initListener(view);
        return view;
    }

    private void initListener(View view) {
        // Adds the handler when the view attaches to a window and removes it when the view
        // detaches.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventNotifyCenter.remove(mLoginCallbak);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both values are trimmed, so leading and trailing spaces are neither counted, compared
        // nor sent.
        String newPwd = mNewPwd.getText().toString().trim();
        String confirmNewPwd = mConfirmPwd.getText().toString().trim();

        if (UtilsFunction.empty(newPwd)) {
            UIHelper.toast(getActivity(), "请输入新密码");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
        } else if (newPwd.length() < 6) {
            UIHelper.toast(getActivity(), "密码必须大于等于六位");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
        } else if (UtilsFunction.empty(confirmNewPwd)) {
            UIHelper.toast(getActivity(), "请再次输入新密码");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500);
        } else if (!newPwd.equals(confirmNewPwd)) {
            UIHelper.toast(getActivity(), "新密码两次输入不一致");
            mConfirmPwd.requestFocus();
            UIHelper.showInputMethod(mConfirmPwd, 500);
        } else if (UtilsString.validNumber(newPwd)) {
            UIHelper.toast(getActivity(), "密码太简单，再想想吧");
            mNewPwd.requestFocus();
            UIHelper.showInputMethod(mNewPwd, 500);
        }
        //8-16位数字、字母或字符组成 至少含2种以上字符
        else if (!isMatcherFind("(?!.*\\s)(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^.{8,16}$", confirmNewPwd)) {
            // The pattern rejects whitespace anywhere and strings made only of digits, only of
            // ASCII letters or only of other characters, and it requires 8 to 16 characters;
            // "abcd1234" passes, while "abcdefgh" fails the letters-only check. This branch leaves
            // focus where it was.
            UIHelper.toast(getActivity(), "密码由8-16位数字、字母或字符组成 \n 至少含2种以上字符");
        } else {
            showLoading(true);
            // Only the MD5 hash of the trimmed new password is passed on; the dialog stays up
            // until the 1045 reply hides it.
            AccountMgr.getInstance().changePwd(UtilsMD5.getMD5String(newPwd));
        }
    }

    /**
     * Because the pattern's ^ and $ anchor the whole input, find works here as a full-string
     * match; the pattern is compiled again on each call.
     */
    private boolean isMatcherFind(String patternStr, String pwd) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.find();
    }

    private void showLoading(boolean show) {
        if (show) {
            // A new dialog is built only when none is showing, so repeated calls do not stack
            // dialogs.
            if (mFloatProgressDialog == null || !mFloatProgressDialog.isShowing()) {
                mFloatProgressDialog = new HlxFloatProgressDialog(getContext());
                mFloatProgressDialog.setTipContent("正在处理...");
                HlxUtilsDialog.safeShowDialog(getContext(), mFloatProgressDialog);
            }
        } else {
            if (mFloatProgressDialog != null && mFloatProgressDialog.isShowing()) {
                mFloatProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == id_back) {

            // Back works only when the parent is HlxChangePwdPagerFragment; under any other parent
            // the tap does nothing.
            if (getParentFragment() instanceof HlxChangePwdPagerFragment) {
                ((HlxChangePwdPagerFragment) getParentFragment()).goBack();
            }
        }
    }


}
