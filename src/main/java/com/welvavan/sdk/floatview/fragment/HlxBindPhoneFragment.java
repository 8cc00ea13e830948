/*
 * Binds a phone number to the current account in three server round trips driven by events.
 * Pressing the get-code button checks the phone number, shows a captcha, and sends a code request.
 * The submit button or Enter in the code field checks the inputs and asks for the code to be
 * verified. A verified code triggers the bind request. Results come back through EventNotifyCenter
 * as messages 1297, 1298 and 1304, and each one is accepted only if it carries this fragment's
 * mUniqueTag. A successful bind sets result 3851 on the host activity and finishes it, and
 * showLoading keeps the submit button disabled and a progress dialog shown while a request is
 * pending.
 */
package com.welvavan.sdk.floatview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.HlxCountTimer;
import com.welvavan.sdk.framework.base.widget.dialog.CaptchaDialog;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.module.SimpleBaseInfo;

/**
 * 绑定手机
 */
public class HlxBindPhoneFragment extends Fragment implements View.OnClickListener {

    /**
     * Sent with every request and compared in the result handlers, so another screen's results on
     * the same event bus are ignored. It is fixed when the fragment object is created.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());

    private TextView mTvTipQQ, mGetVcode, mSubmit;
    private EditText mPhone, mVcode;
    private HlxCountTimer mTimeCount;
    private View mRlTitleBar;
    private CaptchaDialog mCaptchaDialog;
    /**
     * Set only when the host activity implements IHlxMainClickListener; the back button calls it.
     */
    private IHlxMainClickListener mMainClickListener;

    private Activity mSelf;
    /**
     * Set to null when the view detaches, which is why showLoading checks it before use.
     */
    DialogManager mDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IHlxMainClickListener) {
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = getActivity();
        mDialog = new DialogManager(mSelf);
        // The callback is registered here and again each time the view attaches; it is removed on
        // detach.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
    }

    private int id_back;
    private int id_tv_tip_qq;
    private int id_tv_phone;
    private int id_tv_vcode;
    private int id_tv_getvcode;
    private int id_tv_submit;
    private int rl_title_bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int hlx_fragment_bind_phone = HResources.layout("hlx_fragment_bind_phone");
        View view = inflater.inflate(hlx_fragment_bind_phone, container, false);
        // Ids are resolved by name and kept in fields so onClick can compare them with the clicked
        // view's id.
        id_back = HResources.id("back");
        id_tv_tip_qq = HResources.id("tv_tip_qq");
        id_tv_phone = HResources.id("tv_phone");
        id_tv_vcode = HResources.id("tv_vcode");
        id_tv_getvcode = HResources.id("tv_getvcode");
        id_tv_submit = HResources.id("tv_submit");
        rl_title_bar = HResources.id("rl_title_bar");

        view.findViewById(id_back).setOnClickListener(this);
        mTvTipQQ = view.findViewById(id_tv_tip_qq);
        mPhone = view.findViewById(id_tv_phone);
        mVcode = view.findViewById(id_tv_vcode);
        mGetVcode = view.findViewById(id_tv_getvcode);
        mGetVcode.setOnClickListener(this);

        mSubmit = view.findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mRlTitleBar = view.findViewById(rl_title_bar);
        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());


        mPhone.requestFocus();
        UIHelper.showInputMethod(mPhone, 500L);
        // Enter in the code field submits on key-down only, so one press does not submit twice.
        mVcode.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitPassword();
                }
                // Returning false leaves the key event unconsumed, so normal handling still runs.
                return false;
            }
        });

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mDialog != null) {
                    mDialog.dismissDialog();
                    mDialog = null;
                }
                EventNotifyCenter.remove(mLoginCallbak);
                // The listener removes itself, so this cleanup runs once.
                v.removeOnAttachStateChangeListener(this);
            }
        });

        // Asks for contact info; the reply arrives as message 1285 and fills mTvTipQQ.
        HttpMgr.getInstance().getContact();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Each method is matched to a message id by its annotation.
     */
    private CallbackHandler mLoginCallbak = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1285)
        public void onContactsBrief(boolean status, ContactBean contactBean) {
            if (status) {
                mTvTipQQ.setText(contactBean.text);
                mTvTipQQ.setVisibility(View.VISIBLE);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1297)
        public void recvSendVcodeResult(String tag, boolean status, VCodeResult msgInfo) {
            // Results tagged for other senders are dropped before any UI change, including hiding
            // the loading state.
            if (mUniqueTag.equals(tag)) {
                showLoading(false);
                if (status) {
                    // The timer is built once, with the countdown from the first successful
                    // response. Later successes only restart it, so a different countTime in a
                    // later response is not applied.
                    if (mTimeCount == null) {
                        int color = mSelf.getResources().getColor(HResources.color("hlx_green_normal"));
                        // The default is 41 * 1000 = 41000. If countTime is 0 this stays 41000,
                        // and a value such as 60000 replaces it.
                        int countime = 41 * 1000;
                        if (msgInfo.countTime != 0) {
                            countime = msgInfo.countTime;
                        }
                        int id_str_finish = HResources.string("hlx_vcode");
                        mTimeCount = new HlxCountTimer(countime, mGetVcode,
                                id_str_finish, color, color);
                    }
                    mTimeCount.start();
                } else {
                    // The fallback text is used when msgInfo is null or its msg is empty.
                    String err = "获取验证码失败，请重试!";
                    if (msgInfo != null && !UtilsFunction.empty(msgInfo.msg)) {
                        err = msgInfo.msg;
                    }
                    UIHelper.toast(mSelf, err);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1298)
        public void recvVcodeVerifyResult(String tag, String account, boolean status, SimpleBaseInfo info) {
            if (mUniqueTag.equals(tag)) {
                // On success the loading state is kept and the bind request is sent. The loading
                // state then ends in recvPhoneBindResult, so the user sees one continuous wait.
                if (status) {
                    AccountMgr.getInstance().requestPhoneBind(mUniqueTag, account);
                } else {
                    showLoading(false);
                    String err = "验证码验证失败，请重试!";
                    if (info != null && !UtilsFunction.empty(info.msg)) {
                        err = info.msg;
                    }
                    UIHelper.toast(mSelf, err);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1304)
        public void recvPhoneBindResult(String tag, String account, boolean status, SimpleBaseInfo info) {
            if (mUniqueTag.equals(tag)) {
                showLoading(false);
                if (status) {
                    UIHelper.toast(mSelf, "关联成功，您以后可以用" + account + "登录");
                    // The host learns of the bind through result code 3851, then the activity
                    // closes.
                    mSelf.setResult(3851, null);
                    mSelf.finish();
                } else {
                    String err = "绑定失败，请重试!";
                    if (info != null && !UtilsFunction.empty(info.msg)) {
                        err = info.msg;
                    }
                    UIHelper.toast(mSelf, err);
                }
            }
        }
    };

    /**
     * The code is taken from mVcode. The phone number is checked first, so an invalid number
     * returns focus to the phone field before the code is checked.
     */
    private void submitPassword() {
        final String account = mPhone.getText().toString().trim();
        String password = mVcode.getText().toString().trim();
        if (!checkPhoneValid(account)) {
            mPhone.requestFocus();
            return;
        }
        if (UtilsFunction.empty(password)) {
            UIHelper.toast(mSelf, "验证码不能为空");
            return;
        }
        showLoading(true);
        // The same mode value 3 is passed to requestSendVcode in getVcode.
        AccountMgr.getInstance().requestVcodeVerify(mUniqueTag, account, password, 3);
    }

    private void getVcode() {
        final String account = mPhone.getText().toString().trim();
        if (!checkPhoneValid(account)) {
            mPhone.requestFocus();
            return;
        }
        // This check keeps a second captcha from stacking while one is open. Otherwise a new
        // dialog is built on every tap.
        if (mCaptchaDialog != null && mCaptchaDialog.isShowing()) {
            return;
        }
        mCaptchaDialog = new CaptchaDialog(mSelf, true);
        mCaptchaDialog.setVerifyCallback(new CaptchaDialog.VerifyCallback() {
            @Override
            public void onVerifySucceed(String ticket, String randStr) {
                mCaptchaDialog.dismiss();
                showLoading(true);
                AccountMgr.getInstance().requestSendVcode(mUniqueTag, account, 3, ticket, randStr);
            }

            @Override
            public void onVerifyClose() {
                mCaptchaDialog.dismiss();
            }

            @Override
            public void onVerifyFailed() {
                UIHelper.toast(mSelf, "出错了，请联系客服");
                mCaptchaDialog.dismiss();
            }
        });
        mCaptchaDialog.show();
    }

    /**
     * Only the first failing check shows a toast. An empty number reports "empty", and a non-empty
     * number that fails validPhoneNum reports "invalid".
     */
    private boolean checkPhoneValid(String phone) {
        boolean result = true;
        if (UtilsFunction.empty(phone)) {
            UIHelper.toast(mSelf, "手机号不能为空");
            result = false;
        } else if (!UtilsString.validPhoneNum(phone)) {
            UIHelper.toast(mSelf, "请输入合法的手机号");
            result = false;
        }
        return result;
    }

    /**
     * Only mSubmit is disabled, so the get-code button stays clickable while a request is pending.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (mSubmit != null) {
                mSubmit.setEnabled(false);
            }
            if (mDialog != null) {
                mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        } else {
            if (mSubmit != null) {
                mSubmit.setEnabled(true);
            }
            if (mDialog != null) {
                mDialog.dismissDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are compared one after another rather than in a switch, because they are runtime
        // field values, not constants.
        int id = v.getId();
        if (id == id_back) {
            mMainClickListener.closeChildView();
        }
        if (id == id_tv_getvcode) {
            getVcode();
        }
        if (id == id_tv_submit) {
            submitPassword();
        }
    }
}
