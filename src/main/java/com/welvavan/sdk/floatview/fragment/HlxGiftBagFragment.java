/*
 * Lists game gift bags and lets the user collect a redeem code for one. The list is requested when
 * the view is created. Replies arrive as SdkEvent messages 1280 (list) and 1281 (code), and only
 * those carrying this instance's tag are used. What a tap on a row's button does depends on the
 * gift's collectionStatus and remain count. A successful code reply opens the code dialog and
 * updates that row in place, without reloading the list.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.data.gamegift.GameGiftInfo;
import com.welvavan.sdk.data.gamegift.GameGiftList;
import com.welvavan.sdk.data.gamegift.GiftRedeemCode;
import com.welvavan.sdk.floatview.dialog.GiftBagRedeemCodeDialog;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.HlxUtilsDialog;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.HttpMgr;

import java.util.ArrayList;
import java.util.List;

public class HlxGiftBagFragment extends PagerFragment {
    private Context mContext;
    /**
     * The creation-time string tags every request so the handler can match replies to this
     * instance.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());
    private TextView mTvEmptyTip;
    private TextView mTvBenefitsGuideTip;
    private ListView mLvList;
    private GiftBagAdapter mGiftBagAdapter;

    public static HlxGiftBagFragment getInstance() {
        return new HlxGiftBagFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // Registered before the list request in onCreateView, and removed again in onDestroy.
        EventNotifyCenter.add(SdkEvent.class, mSdkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        final int layoutId = HResources.layout("hlx_fragment_gift_bag");
        View viewMain = inflater.inflate(layoutId, container, false);

        findViews(viewMain);
        initViews();
        initListener();

        HttpMgr.getInstance().getGameGiftList(mUniqueTag);

        return viewMain;
    }

    private void findViews(View viewMain) {
        mTvEmptyTip = viewMain.findViewById(HResources.id("tv_empty_tip"));
        mTvBenefitsGuideTip = viewMain.findViewById(HResources.id("tv_benefits_guide_tip"));
        mLvList = viewMain.findViewById(HResources.id("lv_list"));
    }

    private void initViews() {
        mGiftBagAdapter = new GiftBagAdapter(mContext);
        mLvList.setAdapter(mGiftBagAdapter);
    }

    private void initListener() {
        mGiftBagAdapter.setAdapterListener(new GiftBagAdapter.IAdapterListener() {
            @Override
            public void acquireRedeemCode(GameGiftInfo info) {
                // status 0: condition not met, status 2: already acquired
                if (info.collectionStatus != 0) {
                    // Status 2 already holds a code, so the stored code is shown with no new
                    // request.
                    if (info.collectionStatus == 2) {
                        showRedeemCodeDialog(info.redeemCode, info.exchangeMethod);
                    } else {
                        // Checks the count held on the client: any gift that is neither status 0
                        // nor 2 is requested only while remain is above 0, otherwise a toast is
                        // shown.
                        if (info.remain > 0) {
                            // The 1281 reply echoes this gift id so the matching row can be
                            // updated.
                            HttpMgr.getInstance().getGameGiftRedeemCode(mUniqueTag, info.id);

                            HlxStatisticsHandler.getInstance()
                                    .addClickInfo(HlxClickConstants.EVENT_CLICK_BENEFITS_GIFT_BAG_RECEIVE);
                        } else {
                            UIHelper.toast(mContext, "没有礼包了,请看一下其他礼包");
                        }
                    }
                }
            }
        });
    }

    /**
     * Used both for codes collected earlier and for codes just received.
     */
    private void showRedeemCodeDialog(String redeemCode, String exchangeMethod) {
        Dialog dialog = new GiftBagRedeemCodeDialog(mContext, redeemCode, exchangeMethod);
        HlxUtilsDialog.safeShowDialog(mContext, dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mSdkCallback);
    }

    private static class GiftBagAdapter extends BaseAdapter {
        private List<GameGiftInfo> dataList = new ArrayList<>();
        private IAdapterListener mAdapterListener;

        private Context mContext;

        public GiftBagAdapter(Context context) {
            mContext = context;
        }

        public void setAdapterListener(IAdapterListener adapterListener) {
            mAdapterListener = adapterListener;
        }

        public void setDataList(List<GameGiftInfo> giftBagInfos) {
            dataList.clear();
            if (!UtilsFunction.empty(giftBagInfos)) {
                dataList.addAll(giftBagInfos);
            }
            notifyDataSetChanged();
        }

        /**
         * Copies the server's result into the first row with this id. Setting status 2 makes later
         * taps reopen the stored code instead of requesting again. Remain drops by one, for
         * example from 5 to 4.
         */
        public void refreshGiftStatus(long giftId, String redeemCode, String exchangeMethod) {
            for (GameGiftInfo giftInfo : dataList) {
                if (giftInfo.id == giftId) {
                    giftInfo.collectionStatus = 2;
                    giftInfo.redeemCode = redeemCode;
                    giftInfo.exchangeMethod = exchangeMethod;
                    --giftInfo.remain;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public GameGiftInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                final int layoutId = HResources.layout("hlx_item_gift_bag");
                final int tvGameAndGiftNameId = HResources.id("tv_game_and_gift_name");
                final int tvContinueTimeId = HResources.id("tv_continue_time");
                final int tvGiftContentId = HResources.id("tv_gift_content");
                final int tvConfirmId = HResources.id("tv_confirm");

                convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
                viewHolder.tvGameAndGiftName = convertView.findViewById(tvGameAndGiftNameId);
                viewHolder.tvContinueTime = convertView.findViewById(tvContinueTimeId);
                viewHolder.tvGiftContent = convertView.findViewById(tvGiftContentId);
                viewHolder.tvConfirm = convertView.findViewById(tvConfirmId);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GameGiftInfo item = getItem(position);

            viewHolder.tvGameAndGiftName.getPaint().setFakeBoldText(true);
            viewHolder.tvGameAndGiftName.setText(item.gameName + " " + item.giftName);
            viewHolder.tvContinueTime.setText("有效期：" + item.collectionTime);
            viewHolder.tvGiftContent.setText(item.detail);

            int textResColor;
            String confirmText;
            // Button state: status 0 shows grey text with the unmet condition, status 2 shows
            // green text to view the code. Any other status shows grey text when remain is 0, or
            // yellow text to collect.
            if (item.collectionStatus == 0) {
                textResColor = mContext.getResources().getColor(HResources.color("hlx_text_fourth"));
                confirmText = "未达标（" + item.collectionCondition+ "）";
            } else if (item.collectionStatus == 2) {
                textResColor = mContext.getResources().getColor(HResources.color("hlx_green_normal_new"));
                confirmText = "查看";
            } else {
                if (item.remain == 0) {
                    textResColor = mContext.getResources().getColor(HResources.color("hlx_text_fourth"));
                    confirmText = "已领完";
                } else {
                    textResColor = Color.parseColor("#EFBC09");
                    confirmText = "领取";
                }
            }
            viewHolder.tvConfirm.setText(confirmText);
            viewHolder.tvConfirm.setTextColor(textResColor);
            // Every row forwards taps; the fragment's listener decides what to do, so a grey row
            // that is all taken still reaches the remain check and shows the toast.
            viewHolder.tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.acquireRedeemCode(item);
                    }
                }
            });

            return convertView;
        }

        private static class ViewHolder {
            TextView tvGameAndGiftName;
            TextView tvContinueTime;
            TextView tvGiftContent;
            TextView tvConfirm;
        }

        interface IAdapterListener {
            void acquireRedeemCode(GameGiftInfo info);
        }
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler mSdkCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onGiftList(String tag, GameGiftList info) {
            if (mUniqueTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    mGiftBagAdapter.setDataList(info.data);

                    // The empty tip and the guide tip are shown together, and only when the list
                    // is null or empty.
                    boolean isDataListEmpty = UtilsFunction.empty(info.data);
                    mTvEmptyTip.setVisibility(isDataListEmpty ? View.VISIBLE : View.GONE);
                    mTvBenefitsGuideTip.setVisibility(isDataListEmpty ? View.VISIBLE : View.GONE);
                } else {
                    // A null reply means the request failed, so a fixed network-error message is
                    // shown. Otherwise the server's msg is shown.
                    String errorMsg = info == null ? "网络出错了，请重试" : info.msg;
                    UIHelper.toast(mContext, errorMsg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1281)
        public void onRecvRedeemCode(String tag, long giftId, GiftRedeemCode info) {
            if (mUniqueTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    // The dialog opens first, then the row is marked collected with the same code
                    // and exchange method.
                    showRedeemCodeDialog(info.redeemCode, info.exchangeMethod);
                    mGiftBagAdapter.refreshGiftStatus(giftId, info.redeemCode, info.exchangeMethod);
                } else {
                    String errorMsg = info == null ? "网络出错了，请重试" : info.msg;
                    UIHelper.toast(mContext, errorMsg);
                }
            }
        }
    };
}
