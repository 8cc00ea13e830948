/*
 * Shows the coupons the user can claim and lets them claim one. When the view is created it asks
 * HttpMgr for the type 1 coupon list. Each request carries a tag built from this instance's
 * creation time. Replies come back as SdkEvent messages 1307 (list) and 1308 (claim). The callback
 * handler acts only on replies whose tag matches. A good list reply replaces the adapter's rows. A
 * good claim reply removes that coupon, shows a success dialog and sets the coupon dot. The
 * handler is registered in onCreate and removed in onDestroy, so replies are handled only between
 * those calls.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.data.coupon.PayCoupon;
import com.welvavan.sdk.data.coupon.PayCouponList;
import com.welvavan.sdk.floatview.dialog.GainCouponSuccessTipDialog;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.HlxUtilsDialog;
import com.welvavan.sdk.framework.base.utils.UtilsBitmap;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class HlxGainCouponFragment extends PagerFragment {
    /**
     * Request types passed to acquireCouponList. The list reply echoes the type as its flag, and a
     * type 0 flag hides the show-all button.
     */
    private static final int COUPON_TYPE_ALL = 0;
    private static final int COUPON_TYPE_RELATIVE = 1;
    private Context mContext;
    /**
     * The millisecond timestamp taken at construction goes out with every request and is compared
     * with the tag of every reply.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());
    private TextView mTvEmptyTip;
    private ListView mLvList;
    private CouponAdapter mCouponAdapter;
    private TextView mTvShowAllCoupon;

    public static HlxGainCouponFragment getInstance() {
        return new HlxGainCouponFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // Registered before onCreateView sends the first request, so the reply to that request can
        // be received.
        EventNotifyCenter.add(SdkEvent.class, mHttpCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        final int layoutId = HResources.layout("hlx_fragment_gain_coupon");
        View viewMain = inflater.inflate(layoutId, container, false);

        // Order matters: initViews needs mLvList from findViews, and initListener needs the
        // adapter that initViews creates.
        findViews(viewMain);
        initViews();
        initListener();

        // The first load asks only for type 1 coupons; the show-all button later asks for type 0.
        loadCouponList(COUPON_TYPE_RELATIVE);

        return viewMain;
    }

    private void findViews(View viewMain) {
        mTvEmptyTip = viewMain.findViewById(HResources.id("tv_empty_tip"));
        mTvShowAllCoupon = viewMain.findViewById(HResources.id("tv_show_all_coupon"));
        mLvList = viewMain.findViewById(HResources.id("lv_list"));
    }

    private void initViews() {
        mCouponAdapter = new CouponAdapter(mContext);
        mLvList.setAdapter(mCouponAdapter);
    }

    private void initListener() {
        mCouponAdapter.setAdapterListener(new CouponAdapter.IAdapterListener() {
            @Override
            public void gainCoupon(long couponId) {
                // The 1308 reply echoes this couponId, which lets the adapter remove the claimed
                // row.
                HttpMgr.getInstance().acquireCoupon(mUniqueTag, couponId);

                HlxStatisticsHandler.getInstance()
                    .addClickInfo(HlxClickConstants.EVENT_CLICK_BENEFITS_RECEIVE_COUPON);
            }
        });

        mTvShowAllCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with type 0; the reply replaces the whole list through setDataList.
                loadCouponList(COUPON_TYPE_ALL);

                HlxStatisticsHandler.getInstance()
                    .addClickInfo(HlxClickConstants.EVENT_CLICK_BENEFITS_SHOW_ALL_COUPON);
            }
        });
    }

    private void loadCouponList(int couponType) {
        HttpMgr.getInstance().acquireCouponList(mUniqueTag, couponType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, replies arriving after destruction would still run the handler against
        // this fragment's views.
        EventNotifyCenter.remove(mHttpCallback);
    }

    /**
     * Keeps its own list of coupons and draws one row per coupon. A tap on a claimable row's
     * button is passed to the listener set by the fragment.
     */
    private static class CouponAdapter extends BaseAdapter {
        private List<PayCoupon> dataList = new ArrayList<>();
        private final Context mContext;
        private IAdapterListener mAdapterListener;

        private final Drawable mBgCanGainCoupon;
        private final Drawable mBgDisableGainCoupon;

        public CouponAdapter(Context context) {
            mContext = context;

            // The 5dp corner radius is converted to pixels once and used for both button
            // backgrounds.
            int defaultCornerRadius = UtilsScreen.dipToPx(mContext, 5);

            Resources resources = mContext.getResources();
            int defaultStrokeColor = resources.getColor(HResources.color("hlx_green_normal_new"));
            int disableStrokeColor = resources.getColor(HResources.color("hlx_text_fourth"));

            // Both backgrounds are built once and shared by every row. They differ only in the
            // stroke colour argument: green for claimable coupons, grey for the rest.
            mBgCanGainCoupon = UtilsBitmap.getStrokeRectDrawable(Color.TRANSPARENT, Color.TRANSPARENT,
                defaultStrokeColor, 0, defaultCornerRadius, defaultCornerRadius, 0);
            mBgDisableGainCoupon = UtilsBitmap.getStrokeRectDrawable(Color.TRANSPARENT, Color.TRANSPARENT,
                disableStrokeColor, 0, defaultCornerRadius, defaultCornerRadius, 0);
        }


        public void setAdapterListener(IAdapterListener adapterListener) {
            mAdapterListener = adapterListener;
        }

        /**
         * Copies the given coupons into the adapter's own list. A null or empty list leaves no
         * rows, and notifyDataSetChanged redraws in either case.
         */
        public void setDataList(List<PayCoupon> couponList) {
            dataList.clear();
            if (!UtilsFunction.empty(couponList)) {
                dataList.addAll(couponList);
            }
            notifyDataSetChanged();
        }

        /**
         * Linear search by id that stops at the first match. An id that is not in the list changes
         * nothing and triggers no redraw.
         */
        public void acquireCouponSuccess(long couponId) {
            PayCoupon relatedCoupon = null;
            for (PayCoupon coupon : dataList) {
                if (coupon.id == couponId) {
                    relatedCoupon = coupon;
                    break;
                }
            }

            if (relatedCoupon != null) {
                dataList.remove(relatedCoupon);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PayCoupon getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, so ids are not stable once a coupon is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Only a fresh row inflates the layout and looks up its views. Recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                final int layoutId = HResources.layout("hlx_item_benefits_coupon");
                final int tvUseConditionId = HResources.id("tv_use_condition");
                final int tvDecreaseId = HResources.id("tv_decrease");
                final int tvTitleId = HResources.id("tv_title");
                final int tvLimitTimeId = HResources.id("tv_limit_time");
                final int tvDetailId = HResources.id("tv_detail");

                convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
                viewHolder.tvUseCondition = convertView.findViewById(tvUseConditionId);
                viewHolder.tvDecrease = convertView.findViewById(tvDecreaseId);
                viewHolder.tvTitle = convertView.findViewById(tvTitleId);
                viewHolder.tvLimitTime = convertView.findViewById(tvLimitTimeId);
                viewHolder.tvDetail = convertView.findViewById(tvDetailId);
                viewHolder.viewGainCoupon = convertView.findViewById(HResources.id("fl_gain_coupon"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindUI(viewHolder, position);

            return convertView;
        }

        private void bindUI(ViewHolder viewHolder, int position) {
            final PayCoupon coupon = getItem(position);

            viewHolder.tvDecrease.getPaint().setFakeBoldText(true);
            // Font size shrinks as the amount gains digits so it fits. For example, 12000 gets
            // 16sp, 1500 gets 18sp and 300 gets 23sp.
            if (coupon.decrease >= 10000) {
                viewHolder.tvDecrease.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else if (coupon.decrease >= 1000) {
                viewHolder.tvDecrease.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                viewHolder.tvDecrease.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            }
            viewHolder.tvDecrease.setText(String.valueOf(coupon.decrease));
            // Puts doorSill into a fixed template for the use-condition label.
            viewHolder.tvUseCondition.setText("满" + coupon.doorSill + "可用");

            viewHolder.tvTitle.getPaint().setFakeBoldText(true);
            viewHolder.tvTitle.setText(coupon.couponName);
            viewHolder.tvLimitTime.setText("有效期：" + coupon.startTime + "~" + coupon.endTime);

            // A claimable coupon shows its detail text; any other coupon shows its getCondition
            // text instead.
            viewHolder.tvDetail.setText(coupon.isCanAcquire() ? coupon.detail : coupon.getCondition);

            viewHolder.viewGainCoupon.setBackgroundDrawable(coupon.isCanAcquire() ? mBgCanGainCoupon : mBgDisableGainCoupon);
            // The listener is set again on every bind so a recycled row never keeps an earlier
            // coupon. The click checks isCanAcquire again, so grey buttons do nothing.
            viewHolder.viewGainCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterListener != null && coupon.isCanAcquire()) {
                        mAdapterListener.gainCoupon(coupon.id);
                    }
                }
            });
        }

        private static class ViewHolder {
            public TextView tvUseCondition;
            public TextView tvDecrease;
            public TextView tvTitle;
            public TextView tvLimitTime;
            public TextView tvDetail;
            public View viewGainCoupon;
        }

        interface IAdapterListener {
            void gainCoupon(long couponId);
        }
    }

    /**
     * Handles the asynchronous HttpMgr replies for this fragment. The annotation values bind each
     * method to its SdkEvent message number.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler mHttpCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1307)
        public void onRecvAcquireCouponList(String tag, int flag, PayCouponList list) {
            // Replies meant for other instances carry a different tag and are skipped.
            if (mUniqueTag.equals(tag)) {
                if (list != null && list.isSucc()) {
                    mCouponAdapter.setDataList(list.data);

                    mTvEmptyTip.setVisibility(UtilsFunction.empty(list.data) ? View.VISIBLE : View.GONE);
                    // After a type 0 (all) list arrives the show-all button is hidden; after a
                    // type 1 list it stays visible.
                    mTvShowAllCoupon.setVisibility(flag == COUPON_TYPE_ALL ? View.GONE : View.VISIBLE);
                } else {
                    // A null reply is treated as a network failure with a fixed message. Otherwise
                    // the server's own msg is shown.
                    String errorMsg = list == null ? "网络出错了，请重试" : list.msg;
                    UIHelper.toast(mContext, errorMsg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1308)
        public void onRecvAcquireCoupon(String tag, long id, SimpleBaseInfo info) {
            if (mUniqueTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    mCouponAdapter.acquireCouponSuccess(id);
                    // Shows the empty tip when the claimed coupon was the last row, for example
                    // when the count drops from 1 to 0.
                    mTvEmptyTip.setVisibility(mCouponAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

                    GainCouponSuccessTipDialog dialogCouponSuccess = new GainCouponSuccessTipDialog(mContext);
                    HlxUtilsDialog.safeShowDialog(mContext, dialogCouponSuccess);

                    // Sets the coupon dot, then posts message 1537 on the UI thread to the other
                    // SdkEvent listeners.
                    FloatUnreadMsgManager.getInstance().setMyCouponDotTip(1);
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1537);
                } else {
                    String errorMsg = info == null ? "网络出错了，请重试" : info.msg;
                    UIHelper.toast(mContext, errorMsg);
                }
            }
        }
    };
}
