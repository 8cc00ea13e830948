/*
 * Shows the user's discount coupons as a paged list, starting from a DiscountCouponResp passed in
 * through the fragment arguments. On recreation the response comes back from the saved instance
 * state instead. When scrolling nears the end, the endless scroll listener asks AccountMgr for the
 * next 20 coupons at the response's start cursor, but only while more is positive. The result
 * comes back through EventNotifyCenter as message 1302 and is matched by mUniqueTag. It is then
 * appended to or replaces mDiscountCouponResp, and the adapter, which reads that object directly,
 * is told to refresh.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.data.CouponInfo;
import com.welvavan.sdk.login.data.DiscountCouponResp;

public class HlxDiscountCouponFragment extends Fragment {

    /**
     * This single key is used both for the factory arguments and for the saved instance state, so
     * onCreate can read either source the same way.
     */
    public static final String DATA_INFO = "DATA_INFO";

    /**
     * The creation time in milliseconds, as a string, is sent with every page request and checked
     * in the callback. Responses tagged by another instance are then dropped.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());

    /**
     * Holds the coupon list and its paging cursor (start, more). The adapter reads couponList from
     * it, so it must be set in onCreate before any view is created.
     */
    private DiscountCouponResp mDiscountCouponResp;

    private ImageView mIvBack;
    private TextView mTvCouponEmptyTip;
    private ListView mLvCouponList;
    private UtilsEndlessListScrollListener mEndlessListener;

    private IHlxMainClickListener mMainClickListener;

    private View mRlTitleBar;

    /**
     * Stores the response in the arguments bundle, so it survives recreation by the framework
     * before onCreate reads it.
     */
    public static HlxDiscountCouponFragment getInstance(@NonNull DiscountCouponResp discountCouponResp) {
        HlxDiscountCouponFragment fragment = new HlxDiscountCouponFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_INFO, discountCouponResp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept only when it implements the interface. The back button calls
        // closeChildView on it.
        if (activity instanceof IHlxMainClickListener) {
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the data comes from the arguments. After recreation the saved copy is
        // used, which already includes any pages appended since.
        if (savedInstanceState == null) {
            mDiscountCouponResp = getArguments().getParcelable(DATA_INFO);
        } else {
            mDiscountCouponResp = savedInstanceState.getParcelable(DATA_INFO);
        }
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current response, including appended pages and the updated cursor, so that a
        // recreated fragment resumes where it stopped.
        outState.putParcelable(DATA_INFO, mDiscountCouponResp);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int layout = HResources.layout("hlx_fragment_my_discount_coupon");
        View couponView = LayoutInflater.from(getActivity()).inflate(layout, null, false);
        initViews(couponView);
        initListener(couponView);
        // Runs after initViews because it needs the list view and the empty-tip view already
        // looked up.
        initLocalOperation();
        return couponView;
    }

    private void initViews(View view) {
        int ivBackId = HResources.id("back");
        int tvCouponEmptyTipId = HResources.id("tv_coupon_empty_tip");
        int lvCouponListId = HResources.id("lv_coupon_list");
        int rlTitleBar = HResources.id("rl_title_bar");
        mIvBack = view.findViewById(ivBackId);
        mTvCouponEmptyTip = view.findViewById(tvCouponEmptyTipId);
        mLvCouponList = view.findViewById(lvCouponListId);
        // The listener wraps the list view. It only starts working once initListener installs it
        // as the scroll listener.
        mEndlessListener = new UtilsEndlessListScrollListener(mLvCouponList);
        mRlTitleBar = view.findViewById(rlTitleBar);
        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
    }

    private void initListener(View couponView) {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainClickListener.closeChildView();
            }
        });
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // Asks for the next page of 20 items from the server cursor start. The answer
                // arrives later in onRecvMyDiscountCouponList.
                AccountMgr.getInstance().requestMyDiscountCouponList(mUniqueTag, mDiscountCouponResp.start, 20);
            }

            @Override
            public boolean shouldLoadData() {
                // A null response ends the loading state at once and returns false. Otherwise a
                // page is loaded only when more is positive, so more = 0 stops paging.
                boolean shouldLoad = false;
                if (mDiscountCouponResp == null) {
                    mEndlessListener.onLoadComplete();
                } else if (mDiscountCouponResp.more > 0) {
                    shouldLoad = true;
                }
                return shouldLoad;
            }
        });
        mLvCouponList.setOnScrollListener(mEndlessListener);
        // Keeps the callback registered while the view is in a window and removes it when the view
        // is detached, so list updates happen only while it is shown.
        couponView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventNotifyCenter.remove(mLoginCallback);
            }
        });
    }

    private void initLocalOperation() {
        mLvCouponList.setAdapter(mDiscountCouponAdapter);
        // The empty tip's visibility is decided here, from the coupon count at the time the view
        // is created.
        if (mDiscountCouponAdapter.getCount() == 0) {
            mTvCouponEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mTvCouponEmptyTip.setVisibility(View.GONE);
        }
    }

    private BaseAdapter mDiscountCouponAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count follows couponList, which the callback grows for later pages or swaps out
            // for page 0.
            return UtilsFunction.size(mDiscountCouponResp.couponList);
        }

        @Override
        public Object getItem(int position) {
            return mDiscountCouponResp.couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the item layout once, looks up its children and keeps them in a
            // holder stored as the view's tag. Recycled rows reuse that holder instead of
            // searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                int layout = HResources.layout("hlx_item_my_discount_coupon");
                convertView = LayoutInflater.from(getActivity()).inflate(layout, null);
                int firstItemSplitId = HResources.id("first_item_split");
                int tvDecreaseId = HResources.id("tv_decrease");
                int tvLimitId = HResources.id("tv_limit");
                int tvTitleId = HResources.id("tv_title");
                int tvDetailId = HResources.id("tv_detail");
                int tvPeriodOfValidityId = HResources.id("tv_period_of_validity");
                int tvExpireTimeId = HResources.id("tv_expire_time");
                holder.firstItemSplit = convertView.findViewById(firstItemSplitId);
                holder.tvDecrease = convertView.findViewById(tvDecreaseId);
                holder.tvLimit = convertView.findViewById(tvLimitId);
                holder.tvTitle = convertView.findViewById(tvTitleId);
                holder.tvDetail = convertView.findViewById(tvDetailId);
                holder.tvPeriodOfValidity = convertView.findViewById(tvPeriodOfValidityId);
                holder.tvExpireTime = convertView.findViewById(tvExpireTimeId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The top divider appears only on row 0. It must be hidden explicitly on other rows
            // because a recycled view may last have shown row 0.
            if (position == 0) {
                holder.firstItemSplit.setVisibility(View.VISIBLE);
            } else {
                holder.firstItemSplit.setVisibility(View.GONE);
            }
            CouponInfo couponInfo = mDiscountCouponResp.couponList.get(position);
            holder.tvDecrease.setText(String.valueOf(couponInfo.decrease));
            // The threshold amount doorsill is placed inside a fixed usage-condition text. The
            // validity line below joins the smartTime forms of starTime and endTime.
            holder.tvLimit.setText("满" + couponInfo.doorsill + "可用");
            holder.tvTitle.getPaint().setFakeBoldText(true);
            holder.tvTitle.setText(couponInfo.title);
            holder.tvDetail.setText(couponInfo.detail);
            holder.tvPeriodOfValidity.setText(String.format("有效期：%s-%s", UtilsText.smartTime(couponInfo.starTime),
                    UtilsText.smartTime(couponInfo.endTime)));
            // The remaining-time text is built from endTime by targetTillTimeFormat and placed
            // into a fixed expiry reminder.
            holder.tvExpireTime.setText(String.format("%s后过期，请及时使用哦~", UtilsText.targetTillTimeFormat(
                    couponInfo.endTime)));
            return convertView;
        }

        class ViewHolder {
            View firstItemSplit;
            TextView tvDecrease;
            TextView tvLimit;
            TextView tvTitle;
            TextView tvDetail;
            TextView tvPeriodOfValidity;
            TextView tvExpireTime;
        }
    };

    @SuppressLint("HandlerLeak")
    private final CallbackHandler mLoginCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1302)
        public void onRecvMyDiscountCouponList(String uniqueTag, int start, boolean succ, DiscountCouponResp resp) {
            // Skips any response whose tag does not match this instance, such as results requested
            // by another coupon screen.
            if (!mUniqueTag.equals(uniqueTag)) {
                return;
            }
            // Clears the loading state before handling success or failure, so a later scroll can
            // trigger another request either way.
            mEndlessListener.onLoadComplete();
            if (succ) {
                // A nonzero start means a follow-up page. Its coupons are appended and the cursor
                // is copied over. For example, a page fetched at start 20 extends the list. A
                // start of 0 replaces the whole response.
                if (start != 0) {
                    mDiscountCouponResp.couponList.addAll(resp.couponList);
                    mDiscountCouponResp.start = resp.start;
                    mDiscountCouponResp.more = resp.more;
                } else {
                    mDiscountCouponResp = resp;
                }
                mDiscountCouponAdapter.notifyDataSetChanged();
            } else {
                // A fixed network-failure text is shown unless the response carries its own
                // non-empty msg.
                String msg = "网络请求失败，请重试";
                if (resp != null && !UtilsFunction.empty(resp.msg)) {
                    msg = resp.msg;
                }
                UIHelper.toast(getActivity(), msg);
            }
        }

    };
}
