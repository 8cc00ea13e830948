/*
 * Shows a paged list of notices and, when one is tapped, its detail on the same screen. Pages are
 * requested through HttpMgr, and the results arrive later as an SdkEvent message handled by
 * mCallBak; a reply for start 0 replaces the list, and any other start appends to it. The endless
 * scroll listener asks for the next page at mData.start, but only while mData.more is positive,
 * and each reply calls onLoadComplete to end the pending load. A ViewSwitcher flips between the
 * list (child 0) and the detail (child 1), which shows either a WebView page or text, and the back
 * button flips it back.
 */
package com.welvavan.sdk.floatview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.data.main.NoticeBoardList;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.statistics.HlxClickConstants;
import com.welvavan.sdk.floatview.statistics.HlxStatisticsHandler;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsBitmap;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.framework.base.utils.UtilsViewHelper;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.HttpMgr;

import java.util.ArrayList;
import java.util.List;

public class HlxNoticeBoardFragment extends PagerFragment {
    /**
     * Number of notices asked for per request; the offset of the next page comes from the reply's
     * start field, not from this constant.
     */
    private static final int PAGE_SIZE = 20;
    private RelativeLayout mRlyTitle;
    private TextView mTvTitle;
    private UtilsEndlessListScrollListener mEndlessListener;
    private NoticeBoardAdapter mNoticeBoardAdapter;
    private ListView mListView;
    /**
     * Paging state that grows with each page: null until the first successful reply, then all
     * notices loaded so far plus the start and more values of the latest page, which the scroll
     * listener reads.
     */
    private NoticeBoardList mData;
    private View mTvEmptyTip;
    private ViewSwitcher mSwNotice;
    private WebView mWebView;
    /**
     * Holds the plain-text detail, shown instead of the WebView when a notice has no URL.
     */
    private View mViewNoticeContentContainer;
    private TextView mTvNoticeContent;
    /**
     * Visible only while the detail child of the switcher is shown.
     */
    private View mIvBack;

    public static HlxNoticeBoardFragment getInstance() {
        return new HlxNoticeBoardFragment();
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it receives event-center messages for
     * the whole life of the fragment instance.
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler mCallBak = new CallbackHandler() {

        // Handles event id 1284 with the requested start, a success flag and the page. For
        // example, a reply for start 0 replaces mData outright, while a reply for start 20 copies
        // its start and more into mData and appends its list.
        @EventNotifyCenter.MessageHandler(message = 1284)
        public void onNoticeList(int start, boolean succ, final NoticeBoardList info) {
            // Runs first, whatever the outcome, so the scroll listener is told the request has
            // ended even when it failed.
            mEndlessListener.onLoadComplete();
            if (succ) {
                if (start == 0) {
                    mData = info;
                    // true makes the adapter clear its own list first, so reloading from start 0
                    // does not duplicate rows.
                    mNoticeBoardAdapter.setData(info.list, true);
                } else {
                    mData.start = info.start;
                    mData.more = info.more;
                    mData.list.addAll(info.list);
                    // Passes only the new page with false: the adapter keeps a separate list and
                    // appends, so passing mData.list here would add the earlier rows again.
                    mNoticeBoardAdapter.setData(info.list, false);
                }
                // Checks mData.list, the total loaded so far, so an empty later page does not show
                // the empty tip when earlier rows exist.
                mTvEmptyTip.setVisibility(UtilsFunction.empty(mData.list) ? View.VISIBLE : View.GONE);
            } else {
                // Shows the server's message when a reply object came back, and otherwise a
                // generic network-error string resource.
                UIHelper.toast(getActivity(), info != null ? info.msg : getActivity().getString(HResources.string("hlx_network_error")));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(SdkEvent.class, mCallBak);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layouts and ids are looked up by name through HResources rather than through generated R
        // constants.
        int layout_fragment_notice_board = HResources.layout("hlx_fragment_notice_board");
        View view = inflater.inflate(layout_fragment_notice_board, container, false);
        init(view);
        // The first page is requested only after init has built the adapter and scroll listener,
        // since the reply handler uses both.
        loadData(0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mCallBak);
    }

    /**
     * Order matters: initView must fill the view fields before the style, list, web view and
     * listener steps use them.
     */
    private void init(View view) {
        initView(view);
        initViewStyle();
        initListView();
        initWebView();
        initViewListener(view);
    }

    /**
     * Sets up the detail WebView for script-driven pages: JavaScript, DOM storage, zoom, wide
     * viewport and an app cache kept in a private app directory.
     */
    private void initWebView() {
        WebSettings ws = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ws.setSafeBrowsingEnabled(false);
        }
        ws.setAppCacheEnabled(true);
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // getDir creates the directory if it does not exist yet, so the cache path always points
        // at a real folder.
        String appCacheDir = getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        ws.setAppCachePath(appCacheDir);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSupportZoom(true);
        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    private void initViewListener(View view) {
        // Returns from the detail to the list (child 0) and restores the fixed heading that
        // switchNoticeDetail replaced with the notice title.
        UtilsViewHelper.setSingleOnClickListener(mIvBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwNotice.setDisplayedChild(0);
                mIvBack.setVisibility(View.GONE);
                mTvTitle.setText("公告");
            }
        });
    }

    private void initListView() {
        mNoticeBoardAdapter = new NoticeBoardAdapter(getActivity());
        // Wraps the ListView and drives paging; it is installed as the list's scroll listener at
        // the end of this method.
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mListView.setAdapter(mNoticeBoardAdapter);
        mNoticeBoardAdapter.setAdapterListener(new NoticeBoardAdapter.IItemClickListener() {
            @Override
            public void onNoticeDetail(NoticeBoardList.NoticeBean bean) {
                switchNoticeDetail(bean);
                mNoticeBoardAdapter.notifyDataSetChanged();
                // Records the click with the notice id passed as text.
                HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_NOTICE_MESSAGE_ITEM, String.valueOf(bean.id));
            }
        });

        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // The next offset comes from the last reply's start value, and is 0 only when
                // nothing has loaded yet.
                int start = mData == null ? 0 : mData.start;
                loadData(start);
            }

            @Override
            public boolean shouldLoadData() {
                // No page has arrived yet, because the first request is still pending or failed:
                // report the load as finished and refuse, so scrolling starts no request from
                // here.
                if (mData == null) {
                    mEndlessListener.onLoadComplete();
                    return false;
                }
                // A positive more means the server reported further pages.
                return mData.more > 0;
            }

        });
        mListView.setOnScrollListener(mEndlessListener);
    }

    /**
     * Picks the detail content: a non-empty noticeUrl loads in the WebView; otherwise the text
     * container is shown, with new_content parsed as HTML when present and plain content when not.
     * For example, an empty noticeUrl with new_content "<b>Hi</b>" shows bold text and hides the
     * WebView.
     */
    private void switchNoticeDetail(NoticeBoardList.NoticeBean bean) {
        mIvBack.setVisibility(View.VISIBLE);
        mTvTitle.setText(bean.title);
        mSwNotice.setDisplayedChild(1);
        if (!UtilsFunction.empty(bean.noticeUrl)) {
            mViewNoticeContentContainer.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(bean.noticeUrl);
        } else {
            mViewNoticeContentContainer.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            if (!UtilsFunction.empty(bean.new_content)) {
                mTvNoticeContent.setText(Html.fromHtml(bean.new_content));
            } else {
                mTvNoticeContent.setText(bean.content);
            }
        }
    }

    /**
     * Only sends the request for PAGE_SIZE notices from start; nothing comes back here, and
     * results are handled in onNoticeList.
     */
    private void loadData(int start) {
        HttpMgr.getInstance().getNoticeList(start, PAGE_SIZE);
    }

    private void initViewStyle() {
        mRlyTitle.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
    }

    private void initView(View view) {
        int id_rly_title = HResources.id("rly_title");
        int id_tv_title = HResources.id("tv_title");
        int id_list_view = HResources.id("list_view");
        int id_tv_empty_tip = HResources.id("tv_empty_tip");
        int id_sw_notice = HResources.id("sw_notice");
        int id_web_view = HResources.id("web_view");
        int id_iv_back = HResources.id("iv_back");
        mRlyTitle = view.findViewById(id_rly_title);
        mTvTitle = view.findViewById(id_tv_title);
        mListView = view.findViewById(id_list_view);
        mTvEmptyTip = view.findViewById(id_tv_empty_tip);
        mSwNotice = view.findViewById(id_sw_notice);
        mWebView = view.findViewById(id_web_view);
        mViewNoticeContentContainer = view.findViewById(HResources.id("sv_notice_content_container"));
        mTvNoticeContent = view.findViewById(HResources.id("tv_notice_content"));
        mIvBack = view.findViewById(id_iv_back);
    }

    /**
     * Keeps its own list of notices, separate from the fragment's mData, and reports a tap on any
     * row to a single listener.
     */
    private static class NoticeBoardAdapter extends BaseAdapter {

        private Context mContext;
        private List<NoticeBoardList.NoticeBean> mData = new ArrayList<>();
        /**
         * One red-dot drawable is created per adapter and reused as the background of every row's
         * unread marker.
         */
        private Drawable mBgRedDot = StandardDrawableStyle.generateRedDotDrawable();
        private IItemClickListener mListener;

        public NoticeBoardAdapter(Context context) {
            mContext = context;
        }

        public void setAdapterListener(IItemClickListener listener) {
            mListener = listener;
        }

        /**
         * isClear true replaces the contents and false appends; a null or empty list only triggers
         * a refresh. For example, 20 rows followed by setData(page of 5, false) gives 25 rows.
         */
        public void setData(List<NoticeBoardList.NoticeBean> data, boolean isClear) {
            if (isClear) {
                mData.clear();
            }
            if (!UtilsFunction.empty(data)) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the row slot, not the notice, once
            // the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row and stores a new holder in its tag only when no view is recycled;
            // recycled views reuse the tagged holder, so child lookups run once per row view.
            if (convertView == null) {
                int layout_item_notice_board = HResources.layout("hlx_item_notice_board");
                convertView = LayoutInflater.from(mContext).inflate(layout_item_notice_board, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BindUi(viewHolder, position);
            return convertView;
        }

        private void BindUi(ViewHolder holder, int position) {
            final NoticeBoardList.NoticeBean data = mData.get(position);

            holder.mTvNoticeTitle.getPaint().setFakeBoldText(true);
            holder.mTvNoticeTitle.setText(data.title);
            holder.mTvNoticeIssueTime.setText(UtilsText.getTimeAgo(data.createTime));
            boolean isMarkRead = true;
            holder.mIvUnreadRedDot.setBackgroundDrawable(mBgRedDot);
            holder.mIvUnreadRedDot.setVisibility(isMarkRead ? View.GONE : View.VISIBLE);
            // The type label is shown only when a type name exists. Color.parseColor throws
            // IllegalArgumentException if noticeTypeColor is not a valid colour string.
            if (!UtilsFunction.empty(data.noticeTypeName)) {
                holder.mTvNoticeType.setVisibility(View.VISIBLE);
                holder.mTvNoticeType.setText(data.noticeTypeName);
                // The outline uses the type's colour and a value of 3 dp converted to pixels for
                // the current screen density.
                Drawable rectDrawable = UtilsBitmap.getStrokeRectDrawable(Color.parseColor(data.noticeTypeColor), UtilsScreen.dipToPx(mContext, 3));
                holder.mTvNoticeType.setBackgroundDrawable(rectDrawable);
            } else {
                holder.mTvNoticeType.setVisibility(View.GONE);
            }
            // A notice flagged by isForeverTime gets a fixed permanent label; otherwise the range
            // is formatted from activityStart and activityEnd.
            if (data.isForeverTime()) {
                holder.mTvNoticeUpToTime.setText("活动时间：永久");
            } else {
                holder.mTvNoticeUpToTime.setText(String.format("活动时间：%s-%s", UtilsText.smartTime(data.activityStart), UtilsText.smartTime(data.activityEnd)));
            }
            // A new listener is set on each bind, so a recycled row opens the notice it now shows,
            // captured in the final data.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setAdapterListener is called are ignored.
                    if (mListener != null) {
                        mListener.onNoticeDetail(data);
                    }
                }
            });
        }

        /**
         * Caches a row's child views, found once by resource name when the row is inflated.
         */
        private static class ViewHolder {
            View rootView;
            TextView mTvNoticeTitle;
            TextView mTvNoticeType;
            TextView mTvNoticeIssueTime;
            TextView mTvNoticeUpToTime;
            ImageView mIvUnreadRedDot;

            ViewHolder(View rootView) {
                this.rootView = rootView;
                int id_tv_notice_title = HResources.id("tv_notice_title");
                int id_tv_notice_type = HResources.id("tv_notice_type");
                int id_tv_notice_issue_time = HResources.id("tv_notice_issue_time");
                int id_tv_notice_up_to_time = HResources.id("tv_notice_up_to_time");
                int id_iv_unread_red_dot = HResources.id("iv_unread_red_dot");

                mTvNoticeTitle = rootView.findViewById(id_tv_notice_title);
                mTvNoticeType = rootView.findViewById(id_tv_notice_type);
                mTvNoticeIssueTime = rootView.findViewById(id_tv_notice_issue_time);
                mTvNoticeUpToTime = rootView.findViewById(id_tv_notice_up_to_time);
                mIvUnreadRedDot = rootView.findViewById(id_iv_unread_red_dot);
            }
        }

        /**
         * Implemented by the fragment to open the detail of the tapped notice.
         */
        interface IItemClickListener {
            void onNoticeDetail(NoticeBoardList.NoticeBean bean);
        }
    }
}
