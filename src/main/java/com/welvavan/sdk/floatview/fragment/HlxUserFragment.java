/*
 * Drives the user-centre page of the floating window: it shows the signed-in account's profile and
 * routes each row tap to the hosting activity. When the view is built it requests the profile,
 * coupon list or privilege data from AccountMgr under its own tag. Replies come back through the
 * mLoginCallback handler, which EventNotifyCenter calls. Handlers ignore replies carrying any
 * other tag. Red-dot badges are recomputed from FloatUnreadMsgManager and SessionStorage whenever
 * the view is built, the hide-floater row is tapped, or message 1537 arrives. The result is also
 * pushed to the activity's USER tab indicator.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.dialog.HlxNotBindPhoneDialog;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.startup.HlxMainActivity;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsBitmap;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.framework.base.utils.UtilsViewHelper;
import com.welvavan.sdk.framework.base.widget.dialog.standard.TypeDialogSecondary;
import com.welvavan.sdk.framework.base.widget.image.RoundImageView;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;
import com.welvavan.sdk.login.data.ProfileInfo;
import com.welvavan.sdk.login.utils.SessionStorage;

public class HlxUserFragment extends PagerFragment {

    /**
     * Captured in onCreate from getContext() and used for resource sizing, dialogs and toasts; it
     * stays null until onCreate has run.
     */
    private Context mContext;
    /**
     * Set only when the attaching activity implements IHlxMainClickListener; every navigation and
     * the tab red-dot update go through it.
     */
    private IHlxMainClickListener mMainClickListener;
    /**
     * Fixed when the fragment instance is constructed, passed with each AccountMgr request, and
     * compared in each tag-checking handler so replies to other requesters are dropped.
     */
    private final String mUniqueTag = String.valueOf(System.currentTimeMillis()); // 标记本次请求的tag
    // 个人信息
    private LinearLayout mLlOrderRecord; // 订单记录
    private LinearLayout mLlMyCoupon; // 我的优惠券入口
    private LinearLayout mLlChangePwd; // 修改密码
    private LinearLayout mLlBindPhone; // 绑定手机
    private LinearLayout mLlIdentify; // 实名认证
    private LinearLayout mLlHideFloater; // 隐藏悬浮球
    private LinearLayout mLlSysMessage; // 系统消息
    private LinearLayout mLlCloseAccount; // 注销账号
    private View mViewSysMessageRedDot; // 系统消息红点
    private View mViewHideFloaterRedDot; // 隐藏悬浮球红点
    private View mViewMyCouponRedDot; // 优惠券红点
    private RelativeLayout mRlPersonBg; // 顶部背景
    private LinearLayout mLlTabGroup1; // tab组1
    private LinearLayout mLlTabGroup2; // tab组2
    private TextView mTvPersonPrivilege; // 个人特权
    private RelativeLayout mRlTitleBar; // 顶部标题栏
    private TextView mTvBindPhoneName; // 绑定手机文字区
    private TextView mTvIdentifyName; // 实名认证文字区
    private RoundImageView mIvAvatar; // 头像
    private TextView mTvNick; // 昵称
    private TextView mTvNeedBind; // 是否需要绑定手机
    private TextView mTvNeedIdentify; // 是否需要实名认证
    private TextView mTvGrowthValue; // 成长值
    private TextView mTvVipLevel; // VIP等级
    private TextView mTvMemberLevel; // 会员等级
    /**
     * Null until message 1301 succeeds; the change-password and bind-phone rows do nothing while
     * it is null.
     */
    private ProfileInfo mProfileInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof check keeps a host that does not implement the interface from causing a
        // ClassCastException.
        if (activity instanceof IHlxMainClickListener) {
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Registration here is paired with the removal in onDestroy, so replies are received
        // across view recreation but not after the fragment is destroyed.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime, so a renamed layout resource shows up
        // here rather than at compile time.
        int hlx_layout_user = HResources.layout("hlx_fragment_user_home");
        View view = inflater.inflate(hlx_layout_user, container, false);
        // findViews must run first, because initViews, initListener and refreshRedDotStatus all
        // dereference the fields it fills.
        findViews(view);
        initViews();
        initListener();
        refreshRedDotStatus();
        // Requested after the views exist because the 1301 handler writes straight into them. A
        // recreated view asks again, so the page reflects the latest profile.
        AccountMgr.getInstance().requestProfileInfo(mUniqueTag);
        return view;
    }

    /**
     * Gives four containers the same drawable helper with a fixed colour and a 5 dp size,
     * converted to pixels for the current screen density.
     */
    private void initViewStyle() {
        mRlPersonBg.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(Color.parseColor("#2D2D2D"),
                UtilsScreen.dipToPx(mContext, 5)));
        mTvPersonPrivilege.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(Color.parseColor("#FBE4AC"),
                UtilsScreen.dipToPx(mContext, 5)));
        mLlTabGroup1.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(Color.parseColor("#FFFFFF"),
                UtilsScreen.dipToPx(mContext, 5)));
        mLlTabGroup2.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(Color.parseColor("#FFFFFF"),
                UtilsScreen.dipToPx(mContext, 5)));
        // The title bar and the three badge dots take their shared drawables from
        // StandardDrawableStyle so they match the other floating-window pages.
        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
        mViewSysMessageRedDot.setBackgroundDrawable(StandardDrawableStyle.generateRedDotDrawable());
        mViewHideFloaterRedDot.setBackgroundDrawable(StandardDrawableStyle.generateRedDotDrawable());
        mViewMyCouponRedDot.setBackgroundDrawable(StandardDrawableStyle.generateRedDotDrawable());
    }

    /**
     * Every id is resolved by resource name through HResources; any view whose name is missing
     * from the layout leaves its field null.
     */
    private void findViews(View view) {
        int ll_order_record = HResources.id("ll_order_record");
        int ll_my_coupon = HResources.id("ll_my_coupon");
        int ll_change_pwd = HResources.id("ll_change_pwd");
        int ll_bind_phone = HResources.id("ll_bind_phone");
        int ll_identify = HResources.id("ll_identify");
        int ll_hide_floater = HResources.id("ll_hide_floater");
        int ll_sys_message = HResources.id("ll_sys_message");
        int ll_close_account = HResources.id("ll_close_account");
        int rl_person_bg = HResources.id("rl_person_bg");
        int ll_tab_group_1 = HResources.id("ll_tab_group_1");
        int ll_tab_group_2 = HResources.id("ll_tab_group_2");
        int rl_title_bar = HResources.id("rl_title_bar");
        int tv_member_level = HResources.id("tv_member_level");
        int tv_need_bind = HResources.id("tv_need_bind");
        int tv_need_identify = HResources.id("tv_need_identify");
        int tv_nick = HResources.id("tv_nick");
        int tv_growth_value = HResources.id("tv_growth_value");
        int tv_vip_level = HResources.id("tv_vip_level");
        int iv_avatar = HResources.id("iv_avatar");
        int tv_person_privilege = HResources.id("tv_person_privilege");
        int tv_bind_phone_name = HResources.id("tv_bind_phone_name");
        int tv_identify_name = HResources.id("tv_identify_name");
        mLlOrderRecord = view.findViewById(ll_order_record);
        mLlMyCoupon = view.findViewById(ll_my_coupon);
        mLlChangePwd = view.findViewById(ll_change_pwd);
        mLlBindPhone = view.findViewById(ll_bind_phone);
        mLlIdentify = view.findViewById(ll_identify);
        mLlHideFloater = view.findViewById(ll_hide_floater);
        mLlSysMessage = view.findViewById(ll_sys_message);
        mLlCloseAccount = view.findViewById(ll_close_account);
        mViewSysMessageRedDot = view.findViewById(HResources.id("view_sys_message_red_dot"));
        mViewHideFloaterRedDot = view.findViewById(HResources.id("view_hide_floater_red_dot"));
        mViewMyCouponRedDot = view.findViewById(HResources.id("view_my_coupon_red_dot"));
        mRlPersonBg = view.findViewById(rl_person_bg);
        mLlTabGroup1 = view.findViewById(ll_tab_group_1);
        mLlTabGroup2 = view.findViewById(ll_tab_group_2);
        mRlTitleBar = view.findViewById(rl_title_bar);
        mTvNeedBind = view.findViewById(tv_need_bind);
        mTvNeedIdentify = view.findViewById(tv_need_identify);
        mTvNick = view.findViewById(tv_nick);
        mTvGrowthValue = view.findViewById(tv_growth_value);
        mTvVipLevel = view.findViewById(tv_vip_level);
        mTvPersonPrivilege = view.findViewById(tv_person_privilege);
        mTvBindPhoneName = view.findViewById(tv_bind_phone_name);
        mTvIdentifyName = view.findViewById(tv_identify_name);
        mTvMemberLevel = view.findViewById(tv_member_level);
        mIvAvatar = view.findViewById(iv_avatar);
    }

    private void initViews() {
        // The avatar is drawn as a circle once the profile image is loaded.
        mIvAvatar.setType(RoundImageView.TYPE_CIRCLE);
        initViewStyle();
    }

    /**
     * 不同级别对应的星悦会员图标
     *
     * @param vipLevel 会员等级
     */
    private int memberLevelIconDisplay(int vipLevel) {
        int drawableId;
        // Levels 1 to 8 map to their own icon. Every other value, including 0, negatives and
        // anything above 8, falls back to the level-0 icon; for example, level 9 yields
        // hlx_ic_member_level_0.
        switch (vipLevel) {
            case 1:
                drawableId = HResources.drawable("hlx_ic_member_level_1");
                break;
            case 2:
                drawableId = HResources.drawable("hlx_ic_member_level_2");
                break;
            case 3:
                drawableId = HResources.drawable("hlx_ic_member_level_3");
                break;
            case 4:
                drawableId = HResources.drawable("hlx_ic_member_level_4");
                break;
            case 5:
                drawableId = HResources.drawable("hlx_ic_member_level_5");
                break;
            case 6:
                drawableId = HResources.drawable("hlx_ic_member_level_6");
                break;
            case 7:
                drawableId = HResources.drawable("hlx_ic_member_level_7");
                break;
            case 8:
                drawableId = HResources.drawable("hlx_ic_member_level_8");
                break;
            default:
                drawableId = HResources.drawable("hlx_ic_member_level_0");
                break;
        }
        return drawableId;
    }

    /**
     * Each row uses setSingleOnClickListener and records a statistics click after acting; rows
     * that need server data only send a request here and navigate later in the matching handler.
     */
    private void initListener() {
        UtilsViewHelper.setSingleOnClickListener(mLlOrderRecord, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainClickListener.openOrderRecordTabUser();
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_ORDER_RECORD);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlSysMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainClickListener.openSystemMessageTabUser();
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_SYSTEM_MESSAGE);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlChangePwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the profile has loaded is ignored completely, including the
                // statistics event.
                if (null != mProfileInfo) {
                    // With a bound phone the number is passed on to the change-password page;
                    // without one the bind-phone prompt is shown instead.
                    if (!UtilsFunction.empty(mProfileInfo.phone)) {
                        mMainClickListener.openChangePwdTabUser(mProfileInfo.phone);
                    } else {
                        notBindPhoneTipDialog();
                    }
                    HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_CHANGE_PASSWORD);
                }
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlBindPhone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mProfileInfo) {
                    // The same flag picks the destination mode and the statistics event: a
                    // non-empty phone means exchange-bind, otherwise first-time bind.
                    boolean isBindPhone = false;
                    if (!UtilsFunction.empty(mProfileInfo.phone)) {
                        isBindPhone = true;
                    }
                    mMainClickListener.openBindPhoneOrExchangeBindTabUser(isBindPhone);
                    HlxStatisticsHandler.getInstance().addClickInfo(isBindPhone
                            ? HlxClickConstants.EVENT_CLICK_USER_EXCHANGE_PHONE : HlxClickConstants.EVENT_CLICK_USER_BIND_PHONE);
                }
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlIdentify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        UtilsViewHelper.setSingleOnClickListener(mTvPersonPrivilege, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No navigation happens here; the privilege page opens only when the 1303 reply
                // with this fragment's tag succeeds.
                AccountMgr.getInstance().requestUserPrivilege(mUniqueTag);
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_PERSON_PRIVILEGE);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlMyCoupon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon page opens in the 1302 handler, and only on success; a failure shows
                // a toast instead.
                AccountMgr.getInstance().requestMyDiscountCouponList(mUniqueTag, 0, 20);
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_MY_COUPON);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlHideFloater, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录用户已点击过悬浮球选项
                SessionStorage.shareInstance().setKnowHideLogoChoice(true);
                // The flag is saved before refreshing, so the hide-floater red dot disappears on
                // the first tap and stays hidden afterwards.
                refreshRedDotStatus();

                // 弹出提示框
                showHlxHideLogoDialog();
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_HIDE_FLOATER);
            }
        });
        UtilsViewHelper.setSingleOnClickListener(mLlCloseAccount, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainClickListener.openLogoutTabUser();
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_LOGOUT_ACCOUNT);
            }
        });
    }

    /**
     * 个人中心-未绑定手机 对话框提示
     */
    private void notBindPhoneTipDialog() {
        // The listener is set on each call before show(), so the prompt's bind action always
        // routes to this fragment's host.
        HlxNotBindPhoneDialog notBindPhoneDialog = HlxNotBindPhoneDialog.getInstance(mContext);
        notBindPhoneDialog.setBindPhoneClickListener(new HlxNotBindPhoneDialog.IBindPhoneClickListener() {
            @Override
            public void onBindPhoneClick(boolean isBindPhone) {
                mMainClickListener.openBindPhoneOrExchangeBindTabUser(isBindPhone);
            }
        });
        notBindPhoneDialog.show();
    }

    private void showHlxHideLogoDialog() {
        // Once the user has asked not to be reminded, the floater is hidden at once, with no
        // dialog and no success toast.
        boolean isHideLogoNotip = SessionStorage.shareInstance().isHideLogoNotip();
        if (isHideLogoNotip) {
            // 不再提示，隐藏悬浮球
            hideHlxLogo();
        } else {
            final TypeDialogSecondary dialog = new TypeDialogSecondary(mContext, true);
            dialog.removeEnterAnimation();
            dialog.setMessage("手机摇一摇重新显示悬浮球");
            dialog.showAdditionalContainer(true);
            dialog.setAdditionalTip("不再提示");
            dialog.setLeftChoiceText("继续隐藏");
            dialog.setRightChoiceText("暂不隐藏");
            // Both choices store the checkbox state, so ticking it and pressing either button
            // skips the dialog on later taps, but only the left choice hides the floater now.
            dialog.addOnClickCallback(new TypeDialogSecondary.IDialogCallback() {
                @Override
                public void onLeftChoice() {
                    // 继续隐藏悬浮球
                    SessionStorage.shareInstance().setHideLogoNotip(dialog.getAdditionalCbCheckStatus());
                    hideHlxLogo();
                    UIHelper.toast(mContext, "浮球隐藏成功！");
                }

                @Override
                public void onRightChoice() {
                    SessionStorage.shareInstance().setHideLogoNotip(dialog.getAdditionalCbCheckStatus());
                }
            });
            dialog.show();
        }
    }

    /**
     * 隐藏悬浮球
     */
    private void hideHlxLogo() {
        // Broadcast on the UI thread as SdkEvent message 1536; this fragment does not handle that
        // message itself.
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1536);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler mLoginCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1301)
        public void onRecvProfileInfo(String tag, boolean status, final ProfileInfo data) {
            // On success the profile is kept for the row handlers and drawn. On failure the
            // reply's own msg is shown if present, or else a default text; the null check covers a
            // missing payload.
            if (mUniqueTag.equals(tag)) {
                if (status) {
                    mProfileInfo = data;
                    displayProfileInfo(data);
                } else {
                    String tip = "获取信息失败，请重试";
                    if (null != data && !UtilsFunction.empty(data.msg)) {
                        tip = data.msg;
                    }
                    UIHelper.toast(mContext, tip);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1302)
        public void onRecvMyDiscountCouponList(String tag, int flag, boolean status, final DiscountCouponResp data) {
            if (mUniqueTag.equals(tag)) {
                if (status) {
                    // 跳转个人中心-我的优惠券
                    mMainClickListener.openDiscountCouponTabUser(data);
                    // 去除优惠券红点提示
                    FloatUnreadMsgManager.getInstance().setMyCouponDotTip(0);
                    // Posting 1537 reaches refreshRedDot below and any other subscriber, so the
                    // coupon badge here and the host tab indicator update together after the
                    // counter is cleared.
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1537);
                } else {
                    String tip = "网络请求失败，请重试";
                    if (null != data && !UtilsFunction.empty(data.msg)) {
                        tip = data.msg;
                    }
                    UIHelper.toast(mContext, tip);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1303)
        public void onRecvUserPrivilegeResult(String tag, boolean status, final PrivilegeResp data) {
            if (mUniqueTag.equals(tag)) {
                if (status) {
                    // Failures fall back to a default toast text the same way as the other
                    // handlers when the reply has no message.
                    mMainClickListener.openPersonPrivilegeTabUser(data); // 跳转个人中心-个人特权
                } else {
                    String tip = "网络请求失败，请重试";
                    if (null != data && !UtilsFunction.empty(data.msg)) {
                        tip = data.msg;
                    }
                    UIHelper.toast(mContext, tip);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1537)
        public void refreshRedDot() {
            refreshRedDotStatus();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the handler would keep receiving events and touching views and the
        // host after the fragment is gone.
        EventNotifyCenter.remove(mLoginCallback);
    }

    private void displayProfileInfo(ProfileInfo data) {
        // Bold is set through the Paint, so it applies to whatever text the nickname view shows.
        mTvNick.getPaint().setFakeBoldText(true);
        mTvNick.setText(data.nickName);
        mTvGrowthValue.setText(String.valueOf(data.growth));
        mTvVipLevel.setText("LV" + data.level);
        mIvAvatar.setImageUrl(data.avatar, SdkHttp.getInstance().getImageLoader());
        // The phone check matches the one used by the row handlers: a non-empty phone means bound,
        // and the labels switch to the change-binding wording.
        if (!UtilsFunction.empty(data.phone)) {
            mTvBindPhoneName.setText("手机已绑定");
            mTvNeedBind.setText("修改绑定");
        } else {
            mTvBindPhoneName.setText("绑定手机");
            mTvNeedBind.setText("未绑定");
        }
        // A submitted real-name check hides the pending label and disables the row; otherwise the
        // row is re-enabled, so repeated refreshes can flip it either way.
        if (data.hasRealName) {
            mTvNeedIdentify.setVisibility(View.GONE);
            mTvIdentifyName.setText("已提交实名认证");
            mLlIdentify.setEnabled(false);
        } else {
            mTvNeedIdentify.setVisibility(View.VISIBLE);
            mTvNeedIdentify.setText("未实名");
            mLlIdentify.setEnabled(true);
        }
        // Level 0 shows the non-member prompt and default icon. For example, level 3 takes the
        // other branch, showing 3 in the text and the hlx_ic_member_level_3 icon, while a negative
        // level gets the level-0 icon through the mapping's default.
        if (data.level == 0) { // 非会员，等级填默认值
            mTvMemberLevel.setCompoundDrawablesWithIntrinsicBounds(HResources.drawable("hlx_ic_member_level_0"), 0, 0, 0);
            mTvMemberLevel.setText("任意游戏充值 10元 即可成为星悦会员");
        } else { // 会员，按会员等级填充
            mTvMemberLevel.setText(String.format("葫芦侠星悦 %d 会员", data.level));
            int iconDrawable = memberLevelIconDisplay(data.level);
            mTvMemberLevel.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, 0, 0, 0);
        }
    }

    /**
     * Runs on view creation, after the hide-floater tap, and on message 1537. It needs findViews
     * to have run and a host listener to report to.
     */
    private void refreshRedDotStatus() {
        if (FloatUnreadMsgManager.getInstance().hasNewSysMsg()) {
            mViewSysMessageRedDot.setVisibility(View.VISIBLE);
        } else {
            // The system-message dot uses INVISIBLE and keeps its layout space, while the coupon
            // dot uses GONE and collapses.
            mViewSysMessageRedDot.setVisibility(View.INVISIBLE);
        }
        if (FloatUnreadMsgManager.getInstance().hasMyCouponDotTip()) {
            mViewMyCouponRedDot.setVisibility(View.VISIBLE);
        } else {
            mViewMyCouponRedDot.setVisibility(View.GONE);
        }
        boolean isKnowHideLogoChoice = SessionStorage.shareInstance().isKnowHideLogoChoice();
        // This dot shows until the hide-floater row has been tapped once, as recorded in
        // SessionStorage.
        mViewHideFloaterRedDot.setVisibility(isKnowHideLogoChoice ? View.GONE : View.VISIBLE);
        // The host receives FloatUnreadMsgManager's combined hasUserTip flag, not the individual
        // dots computed above.
        mMainClickListener.updateUnreadRedDotTip(HlxMainActivity.MainTargetTab.USER, FloatUnreadMsgManager.getInstance().hasUserTip());
    }
}
