/*
 * Runs the first step of a password change, in which the user proves control of the bound phone
 * number by asking for a verification code and then submitting it. Tapping the get-code view opens
 * a CaptchaDialog, and its success callback asks AccountMgr to send a code; tapping submit asks
 * AccountMgr to verify the typed code. Both requests are answered later through EventNotifyCenter
 * to mLoginCallbak, which ignores replies not carrying mUniqueTag and hides the shared loading
 * dialog. A successful send starts the resend countdown and enables submit, and a successful
 * verify tells the parent HlxChangePwdPagerFragment to advance.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.welvavan.sdk.framework.base.utils.UtilsBitmap;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsViewHelper;
import com.welvavan.sdk.framework.base.widget.HlxCountTimer;
import com.welvavan.sdk.framework.base.widget.dialog.CaptchaDialog;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.module.SimpleBaseInfo;

public class HlxChangePwdFragment extends PagerFragment {

    /**
     * Argument key written by getInstance and read back in onCreate; the pager fragment declares
     * the same string for its own arguments.
     */
    private static final String USER_BIND_PHONE = "USER_BIND_PHONE";

    /**
     * The clickable span set in initListener is placed by counting back from the end: the text is
     * 25 characters long, so 25 - 9 = 16 to 25 - 5 = 20 covers the four characters meaning
     * "contact customer service". Changing the tail of this text shifts that range.
     */
    private static final String mChangePasswordTip = "如果原手机号已无法使用，可通过 联系客服 进行处理";

    private EditText mTvPhone;
    private EditText mEdvcode;
    private TextView mTvSubmit;

    private View mRlTitleBar;

    private View mBack;

    private HlxFloatProgressDialog mFloatProgressDialog;

    /**
     * Bound number from the arguments; validation, masking and both AccountMgr requests use this
     * value, not the text in the disabled phone field.
     */
    private String mUserPhoneNumber;
    /**
     * Countdown shown on the get-code view; it is created on the first successful send, restarted
     * on later ones and cancelled in onDestroy.
     */
    private HlxCountTimer mTimeCount;
    private CaptchaDialog mCaptchaDialog;
    private TextView mTvChangePwdTip;
    private TextView mGetVcode;
    /**
     * Creation time in milliseconds, passed with every AccountMgr request and compared with the
     * key of each reply, so replies to requests from other instances are dropped.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());

    /**
     * Stores the number in the arguments so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static HlxChangePwdFragment getInstance(String phoneNumber) {
        HlxChangePwdFragment fragment = new HlxChangePwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_BIND_PHONE, phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the result handler before any view exists; the attach listener in initListener
        // adds it again and the detach listener removes it.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);

        mUserPhoneNumber = getArguments().getString(USER_BIND_PHONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = HResources.layout("hlx_fragment_change_phone");
        View view = inflater.inflate(layoutId, container, false);

        initView(view);
        initListener(view);
        // Must run after initView, because it writes to mTvPhone.
        showMaskedPhoneNumber();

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
     * Keeps the first three characters and everything from index 7 on, with four asterisks between
     * them, so 13812345678 becomes 138****5678. The number needs at least seven characters, and a
     * null number throws. The field is then disabled so it cannot be edited.
     */
    private void showMaskedPhoneNumber() {

        String phoneNumber =
                mUserPhoneNumber.substring(0, 3) + "****" + mUserPhoneNumber.substring(7, mUserPhoneNumber.length());
        mTvPhone.setText(phoneNumber);
        mTvPhone.setEnabled(false);
    }

    private void initListener(View view) {
        UtilsViewHelper.setSingleOnClickListener(mTvSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

        mGetVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVcode();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the parent pager, which returns from page 1 to page 0 or
                // closes the flow from page 0; under any other parent the tap does nothing.
                if (getParentFragment() instanceof HlxChangePwdPagerFragment) {
                    ((HlxChangePwdPagerFragment) getParentFragment()).goBack();
                }
            }
        });

        SpannableStringBuilder sb = new SpannableStringBuilder(mChangePasswordTip);
        int startIndex = mChangePasswordTip.length() - 9;
        int endIndex = mChangePasswordTip.length() - 5;
        sb.setSpan(new TipTextClick(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the span
        // would only be coloured.
        mTvChangePwdTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTvChangePwdTip.setText(sb);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Registered in onCreate and again whenever a view of this instance attaches, so a
                // recreated view gets the results again.
                EventNotifyCenter.remove(mLoginCallbak);
            }
        });
    }

    /**
     * Checks the bound number first and then needs a non-empty trimmed code. The verify request
     * uses type 2, the same as the send request, and its answer arrives in recvVcodeVerifyResult,
     * which closes the loading dialog.
     */
    private void submitPassword() {
        final String vcode = mEdvcode.getText().toString().trim();
        final boolean isValid = checkPhoneValid(mUserPhoneNumber);
        if (isValid) {
            if (UtilsFunction.empty(vcode)) {
                UIHelper.toast(getActivity(), "验证码不能为空");
                return;
            } else {

                showLoading(true);
                AccountMgr.getInstance().requestVcodeVerify(mUniqueTag, mUserPhoneNumber, vcode, 2);
            }
        }

    }

    /**
     * A new captcha dialog opens only when none is showing, so repeated taps do not stack dialogs;
     * no code is requested until the captcha passes.
     */
    private void getVcode() {
        final boolean isPhoneValid = checkPhoneValid(mUserPhoneNumber);
        if (isPhoneValid) {
            if (null == mCaptchaDialog || !mCaptchaDialog.isShowing()) {
                mCaptchaDialog = new CaptchaDialog(getActivity(), true);
                mCaptchaDialog.setVerifyCallback(mCallback);
                mCaptchaDialog.show();
            }
        }
    }

    /**
     * Every outcome dismisses the captcha, and only success goes on, using the ticket and random
     * string it receives to request a code of type 2.
     */
    private CaptchaDialog.VerifyCallback mCallback = new CaptchaDialog.VerifyCallback() {

        @Override
        public void onVerifySucceed(String ticket, String randStr) {
            mCaptchaDialog.dismiss();
            showLoading(true);
            AccountMgr.getInstance().requestSendVcode(mUniqueTag, mUserPhoneNumber, 2, ticket, randStr);
        }

        @Override
        public void onVerifyClose() {
            mCaptchaDialog.dismiss();
        }

        @Override
        public void onVerifyFailed() {
            UIHelper.toast(getActivity(), "出错了，请联系客服");
            mCaptchaDialog.dismiss();
        }
    };

    /**
     * Returns true only for a non-empty number that UtilsString.validPhoneNum accepts; otherwise
     * it shows a toast with the reason, so callers simply stop.
     */
    private boolean checkPhoneValid(String phoneNumber) {
        boolean result = false;
        if (UtilsFunction.empty(phoneNumber)) {
            UIHelper.toast(getActivity(), "手机号不能为空");
        } else if (!UtilsString.validPhoneNum(phoneNumber)) {
            UIHelper.toast(getActivity(), "请输入合法的手机号");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Showing creates a new dialog only when none is visible, so overlapping requests share one;
     * hiding does nothing when no dialog shows.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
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

    /**
     * Methods are routed by the message id in their annotation, and both drop replies whose key
     * differs from mUniqueTag before they touch the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler mLoginCallbak = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1297)
        public void recvSendVcodeResult(String uniqueKey, boolean isSucc, VCodeResult info) {
            if (!mUniqueTag.equals(uniqueKey)) {
                return;
            }
            showLoading(false);
            if (isSucc) {
                if (null == mTimeCount) {
                    int color = getActivity().getResources().getColor(HResources.color("hlx_green_normal"));
                    // A countTime of 0 in the reply falls back to 41 * 1000 = 41000; any other
                    // value is passed through unchanged.
                    int countTime = info.countTime == 0 ? 41 * 1000 : info.countTime;
                    int endStrRid = HResources.string("hlx_vcode");
                    mTimeCount = new HlxCountTimer(countTime, mGetVcode, endStrRid, color, color);
                }
                mTimeCount.start();
                // Enables submit, which initView disabled, and replaces its grey outlined
                // background with the active one.
                mTvSubmit.setEnabled(true);
                mTvSubmit.setBackgroundResource(HResources.drawable("hlx_bg_click_login"));
            } else {
                String msg = "获取验证码失败，请重试!";
                // Shows the message from the reply when it is non-empty, otherwise the generic
                // failure text.
                if (info != null && !UtilsFunction.empty(info.msg)) {
                    msg = info.msg;
                }
                UIHelper.toast(getActivity(), msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1298)
        public void recvVcodeVerifyResult(String uniqueKey, String phoneNumber, boolean isSucc, SimpleBaseInfo info) {
            if (!mUniqueTag.equals(uniqueKey)) {
                return;
            }
            showLoading(false);
            if (isSucc) {
                // On success the parent moves from page 0 to the new-password page; under any
                // other parent nothing happens.
                if (getParentFragment() instanceof HlxChangePwdPagerFragment) {
                    ((HlxChangePwdPagerFragment) getParentFragment()).goForward();
                }
            } else {
                String msg = "验证码验证失败，请重试!";
                if (info != null && !UtilsFunction.empty(info.msg)) {
                    msg = info.msg;
                }
                UIHelper.toast(getActivity(), msg);
            }
        }
    };

    private void initView(View view) {
        int submitId = HResources.id("tv_submit");
        int phoneId = HResources.id("tv_phone");
        int vcodeId = HResources.id("tv_getvcode");
        int vcodeInputId = HResources.id("tv_vcode");
        int backId = HResources.id("back");
        int rlTitleId = HResources.id("rl_title_bar");
        int changePwdTipId = HResources.id("tv_change_pwd_tip");

        mTvSubmit = view.findViewById(submitId);
        mTvPhone = view.findViewById(phoneId);
        mGetVcode = view.findViewById(vcodeId);
        mEdvcode = view.findViewById(vcodeInputId);
        // Focus goes to the code input because the phone field is disabled in
        // showMaskedPhoneNumber.
        mEdvcode.requestFocus();
        mBack = view.findViewById(backId);
        mRlTitleBar = view.findViewById(rlTitleId);

        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
        mTvChangePwdTip = view.findViewById(changePwdTipId);

        mTvSubmit.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(Color.parseColor("#BDBDBD"), UtilsScreen.dipToPx(getActivity(), 18)));
        // Submit stays disabled until recvSendVcodeResult reports a successful send, so a code can
        // only be verified after one was requested.
        mTvSubmit.setEnabled(false);

        // 空白处理，防止点击穿过
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Span over the customer-service words of the tip. A tap asks the parent to open the host's
     * customer-service tab. updateDrawState only sets the colour and does not call super, so the
     * usual link underline is not drawn.
     */
    private class TipTextClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            if (getParentFragment() instanceof HlxChangePwdPagerFragment) {
                ((HlxChangePwdPagerFragment) getParentFragment()).openMainTabPage();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#23C7F0"));
        }
    }

}
