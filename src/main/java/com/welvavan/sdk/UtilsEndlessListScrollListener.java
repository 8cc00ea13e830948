/*
 * onScroll sets mLoading and adds the footer before it asks the listener for data. The caller must
 * call onLoadComplete when its page arrives, which clears the flag and removes the footer, so a
 * later scroll can load again.
 */
package com.welvavan.sdk;

import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Asks for the next page once the list's last row shows, unless a load is still running; a
 * loading row stays at the end of the list until onLoadComplete.
 */
public class UtilsEndlessListScrollListener implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void onLoadData();

        boolean shouldLoadData();
    }

    private final ListView mListView;
    private final TextView mLoadingFooter;
    private EndlessListener mListener;
    /**
     * True from the load request until onLoadComplete, so repeated scroll callbacks while the last
     * row stays visible ask for the page only once.
     */
    private boolean mLoading;

    public UtilsEndlessListScrollListener(ListView listView) {
        mListView = listView;
        mLoadingFooter = new TextView(listView.getContext());
        mLoadingFooter.setGravity(Gravity.CENTER);
        mLoadingFooter.setPadding(0, 20, 0, 20);
        mLoadingFooter.setText("正在加载...");
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        mLoading = false;
        mListView.removeFooterView(mLoadingFooter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 8, visible 5 and total 13 give 13 >= 13, so the last row shows. An
        // empty list never starts a load.
        boolean lastRowShows = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastRowShows && !mLoading && mListener != null && mListener.shouldLoadData()) {
            mLoading = true;
            mListView.addFooterView(mLoadingFooter);
            mListener.onLoadData();
        }
    }
}
