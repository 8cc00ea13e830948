/*
 * Shows a paged list of system messages and, through a ViewSwitcher, the full text of one chosen
 * message. onCreateView wires the views and requests the first page from HttpMgr. The reply
 * arrives later through mHttpCallback, which is registered with EventNotifyCenter. The callback
 * either replaces or extends mNoticeList and the adapter's rows. Scrolling is watched by
 * UtilsEndlessListScrollListener, which asks for the next page from mNoticeList.start while the
 * last reply reported more > 0. The back button returns from the detail to the list, or asks the
 * host activity to close this view.
 */
package com.welvavan.sdk.floatview.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.manager.FloatUnreadMsgManager;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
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
import com.welvavan.sdk.login.HttpMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 系统消息View
 */
public class HlxSysMessageFragment extends Fragment {

	/**
	 * Number of messages asked for per request, used for the first page and for every later page.
	 */
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	/**
	 * Set only when the host activity implements the interface; the back button uses it to close
	 * this view while the list is showing.
	 */
	private IHlxMainClickListener mMainClickListener;

	// data
	private NoticeList mNoticeList;
	/**
	 * Triggers paging on scroll; every reply, successful or not, calls onLoadComplete on it before
	 * handling the data.
	 */
	private UtilsEndlessListScrollListener mEndlessListener;
	private SysMessageAdapter mSysMessageAdapter;

	// view
	private RelativeLayout mRlyTitleBarContainer;
	private ImageView mIvTitleBarBack;

	private FrameLayout mFlContentContainer;
	private TextView mTvEmptyMessageTip;
	private ViewSwitcher mVsListAndContent; // 这个控件只是用来切换ListView和消息详情的
	private ListView mLvSysList;

	// 消息详情
	private TextView mTvMessageTitle;
	private TextView mTvMessageTime;
	private TextView mTvMessageContent;

	public static HlxSysMessageFragment getInstance() {
		HlxSysMessageFragment fragment = new HlxSysMessageFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IHlxMainClickListener) {
			mMainClickListener = (IHlxMainClickListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before onCreateView calls loadData(0), lets the first reply be
		// received.
		mContext = getContext();
		// 注册网络回调
		EventNotifyCenter.add(SdkEvent.class, mHttpCallback);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final int hlx_layout_sys_message = HResources.layout("hlx_fragment_sys_message");
		View rootView = inflater.inflate(hlx_layout_sys_message, container, false);

		findViews(rootView);
		initView();
		initListView();
		initListener(rootView);
		// A start of 0 marks the first page, which the callback treats as a full replacement of
		// the list.
		loadData(0);

		return rootView;
	}

	private void findViews(View rootView) {
		mRlyTitleBarContainer = rootView.findViewById(HResources.id("rly_title_bar"));
		mIvTitleBarBack = rootView.findViewById(HResources.id("iv_titlebar_back"));

		mFlContentContainer = rootView.findViewById(HResources.id("fl_content_container"));
		mTvEmptyMessageTip = rootView.findViewById(HResources.id("tv_empty_tip"));

		mVsListAndContent = rootView.findViewById(HResources.id("vs_list_and_content"));
		mLvSysList = rootView.findViewById(HResources.id("lv_sys_list"));

		mTvMessageTitle = rootView.findViewById(HResources.id("tv_message_title"));
		mTvMessageTime = rootView.findViewById(HResources.id("tv_message_time"));
		mTvMessageContent = rootView.findViewById(HResources.id("tv_message_content"));
	}

	private void initView() {
		// 设置标题背景和消息主体背景
		final int bgColor = getResources().getColor(HResources.color("hlx_white"));
		// Corner radius of 5 dp converted to pixels for the rounded content background.
		final int radius = UtilsScreen.dipToPx(getContext(), 5);

		mRlyTitleBarContainer.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
		mFlContentContainer.setBackgroundDrawable(UtilsBitmap.getStrokeRectDrawable(bgColor, radius));
	}

	private void initListView() {
		mSysMessageAdapter = new SysMessageAdapter(mContext);
		mEndlessListener = new UtilsEndlessListScrollListener(mLvSysList);

		mLvSysList.setAdapter(mSysMessageAdapter);
		mSysMessageAdapter.setAdapterListener(new SysMessageAdapter.IItemClickListener() {
			@Override
			public void openMessageDetail(NoticeList.NoticeListBean bean) {
				switchSysMessageDetail(bean);
				// Redraws the list rows after the detail is shown; the click is also logged with
				// the message id.
				mSysMessageAdapter.notifyDataSetChanged();

				// 事件统计(系统消息).
				HlxStatisticsHandler.getInstance().addClickInfo(HlxClickConstants.EVENT_CLICK_USER_SYSTEM_MESSAGE_ITEM,
						String.valueOf(bean.id));
			}
		});
		mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {

			@Override
			public void onLoadData() {
				// Continues from the start offset returned by the last reply; nothing is requested
				// before a first page has arrived.
				if (mNoticeList != null) {
					loadData(mNoticeList.start);
				}
			}

			@Override
			public boolean shouldLoadData() {
				// With no data yet, the load is marked complete at once and false is returned.
				// Otherwise more is loaded only when the last reply reported more > 0; for
				// example, more = 0 stops paging.
				boolean loadMore = false;
				if (mNoticeList == null) {
					mEndlessListener.onLoadComplete();
				} else if (mNoticeList.more > 0) {
					loadMore = true;
				}
				return loadMore;
			}
		});
		mLvSysList.setOnScrollListener(mEndlessListener);
	}

	private void initListener(View rootView) {
		// A listener on the root makes it clickable, so taps on empty areas are consumed here
		// rather than reaching views behind it.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这里什么都不干
			}
		});
		rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				EventNotifyCenter.add(SdkEvent.class, mHttpCallback);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The callback is registered in onCreate and again when a rebuilt root view attaches,
				// and removed while no root view is in the window.
				EventNotifyCenter.remove(mHttpCallback);
			}
		});
		UtilsViewHelper.setSingleOnClickListener(mIvTitleBarBack,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 1 is the message detail and child 0 is the list; back leaves the detail
				// first and closes the view only from the list.
				final int displayedChild = mVsListAndContent.getDisplayedChild();
				if (displayedChild != 0) {
					mVsListAndContent.setDisplayedChild(0);
				} else {
					mMainClickListener.closeChildView();
				}
			}
		});
	}

	/**
	 * 把系统消息主体切换到具体的系统消息内容
	 */
	private void switchSysMessageDetail(NoticeList.NoticeListBean bean) {
		mTvMessageTitle.setText(bean.title);
		mTvMessageTime.setText(UtilsText.getDateFormatFirstText(bean.createTime));
		mTvMessageContent.setText(bean.content);

		// Index 1 shows the detail; the back handler returns to index 0.
		mVsListAndContent.setDisplayedChild(1);
	}

	/**
	 * 加载消息列表是数据
	 */
	private void loadData(int start) {
		// The request is asynchronous; its result is delivered as message 1295 to mHttpCallback,
		// with the same start value.
		HttpMgr.getInstance().getSysMsgList(start, PAGE_SIZE);
	}

	/**
	 * 网络请求回调
	 */
	private CallbackHandler mHttpCallback = new CallbackHandler() {
		// Receives the success flag, the returned page and the start offset that was requested.
		@EventNotifyCenter.MessageHandler(message = 1295)
		public void onSysMsgList(boolean succ, NoticeList info, int start) {
			mEndlessListener.onLoadComplete();
			if (succ) {
				// The first page replaces all data, resets the system unread count to 0 and posts
				// event 1537 on the UI thread.
				if (start == 0) {
					mNoticeList = info;
					mSysMessageAdapter.addDataList(mNoticeList.list, true);
					// 清除未读消息数
					FloatUnreadMsgManager.getInstance().setSysCount(0L);
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1537);
				} else {
					// Later pages update start and more for the next request and grow
					// mNoticeList.list, while only the new items go to the adapter. Example: page
					// one returns start 20 and more 1, so scrolling calls loadData(20); that reply
					// appends 20 rows and moves start on.
					mNoticeList.start = info.start;
					mNoticeList.more = info.more;
					mNoticeList.list.addAll(info.list);
					mSysMessageAdapter.addDataList(info.list, false);
				}
				// The empty tip shows only when the accumulated list has no items.
				mTvEmptyMessageTip.setVisibility(!UtilsFunction.empty(mNoticeList.list) ? View.GONE : View.VISIBLE);
			} else {
				// On failure, the server message is shown if a reply object exists; otherwise a
				// generic network error string is shown.
				UIHelper.toast(mContext, info != null ? info.msg : mContext.getString(HResources.string("hlx_network_error")));
			}
		}
	};

	/**
	 * Keeps its own row list, filled through addDataList, separate from the fragment's
	 * mNoticeList.list.
	 */
	private static class SysMessageAdapter extends BaseAdapter {

		interface IItemClickListener {
			void openMessageDetail(NoticeList.NoticeListBean bean);
		}

		private final Context mContext;
		private List<NoticeList.NoticeListBean> dataList;
		private Drawable mRedDotDrawable;
		private IItemClickListener adapterListener;

		public SysMessageAdapter(Context context) {
			dataList = new ArrayList<>();
			mRedDotDrawable = StandardDrawableStyle.generateRedDotDrawable();
			mContext = context;
		}

		/**
		 * isClear true drops existing rows first. An empty incoming list adds nothing but still
		 * refreshes the view.
		 */
		public void addDataList(List<NoticeList.NoticeListBean> list, boolean isClear) {
			if (isClear) {
				dataList.clear();
			}
			if (!UtilsFunction.empty(list)) {
				dataList.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void setAdapterListener(IItemClickListener listener) {
			this.adapterListener = listener;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id no longer matches its message once rows are
			// cleared or reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their ViewHolder is stored as the tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				final int hlx_item_sys_message = HResources.layout("hlx_item_sys_message");
				convertView = LayoutInflater.from(mContext).inflate(hlx_item_sys_message, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			bindUI(viewHolder, position);

			return convertView;
		}

		private void bindUI(ViewHolder holder, int position) {
			final NoticeList.NoticeListBean noticeListBean = dataList.get(position);

			holder.tvTitle.setText(noticeListBean.title);

			holder.viewRedDot.setBackgroundDrawable(mRedDotDrawable);
			boolean isMarkRead = true;
			holder.viewRedDot.setVisibility(isMarkRead ? View.GONE : View.VISIBLE);

			// The click listener is rebound on every bind, so a recycled row opens the message now
			// at its position, not the one it first showed.
			UtilsViewHelper.setSingleOnClickListener(holder.rootView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapterListener != null) {
						adapterListener.openMessageDetail(noticeListBean);
					}
				}
			});
		}

		private static class ViewHolder {
			View rootView;
			TextView tvTitle;
			View viewRedDot;

			ViewHolder(View rootView) {
				this.rootView = rootView;

				// The item layout is expected to contain these two ids.
				final int tv_title = HResources.id("tv_message_title");
				final int iv_dot = HResources.id("view_unread_red_dot");

				tvTitle = rootView.findViewById(tv_title);
				viewRedDot = rootView.findViewById(iv_dot);
			}
		}

	}
}
