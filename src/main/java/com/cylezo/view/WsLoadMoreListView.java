/*
 * A ListView that adds its own footer (a spinner plus hint text) and asks a listener to load the
 * next page when scrolling stops at the end of the list. It listens to its own scroll events and
 * passes each one on to an optional OnListViewScrollListener. A load request is made only when all
 * of these hold: the parent refresh layout was found by bindData and is not refreshing, isLoading
 * is false, and isHaveMoreData is true. Until bindData runs under a
 * WsSwipeRefreshAndLoadMoreLayout parent, no load request is ever made. After each page, callers
 * must call onLoadComplete so the next page can be requested.
 */
package com.cylezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class WsLoadMoreListView extends ListView implements
        AbsListView.OnScrollListener, IWsView {
    private View footerView;
    private ProgressBar progressBar;
    private TextView tipContext;
    private boolean isHaveMoreData = true;// 用于控制在有更多数据的时候显示小菊花，加载完一页之后没有数据的时候就隐藏小菊花。
    /**
     * Set to true when onLoadMore is called, and cleared only by onLoadComplete. While it is true,
     * the scroll check makes no new requests and the parent layout ignores touches.
     */
    private boolean isLoading = false;
    private WsSwipeRefreshAndLoadMoreLayout mRefreshAndLoadMoreView;
    private WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter refreshAndLoadMoreLisenter;
    private OnListViewScrollListener onListViewScrollListener = null;

    public interface OnListViewScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);
    }

    public WsLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer layout and its child ids are looked up by name at runtime through
        // WsViewTools.getResource.
        footerView = LayoutInflater.from(context).inflate(WsViewTools.getResource(getContext(), "wsview_pull_to_load_footer", "layout"), null);
        progressBar = (ProgressBar) footerView.findViewById(WsViewTools.getResource(getContext(), "footer_progressbar", "id"));
        tipContext = (TextView) footerView.findViewById(WsViewTools.getResource(getContext(), "footer_hint_textview", "id"));
        ll_jiazai = (LinearLayout) footerView.findViewById(WsViewTools.getResource(getContext(), "ll_jiazai", "id"));
        // The footer cannot be selected, but it still counts in getCount(), so it is the last
        // position the scroll check compares against.
        this.addFooterView(footerView, null, false);
        this.setOnScrollListener(this);
        // If the hosting Context implements the interface, it becomes the default listener;
        // setRefreshAndLoadMoreLisenter can replace it later.
        if (context instanceof WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter) {
            refreshAndLoadMoreLisenter = (WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter) context;
        }
        typedArray = getContext().obtainStyledAttributes(attrs, WsViewTools.getWsAttrsIds(context));
        clicks = WsViewTools.initAttrs(this, context, typedArray);
    }

    private LinearLayout ll_jiazai;

    /**
     * Four cases. Has more data and isinit: the footer is hidden. Has more data and not isinit:
     * the spinner and the loading text are shown. No more data and not isinit: the end text is
     * shown and the spinner is hidden. No more data and isinit: the footer is left as it is.
     */
    public void setHaveMoreData(boolean _isHaveMoreData, boolean isinit) {
        isHaveMoreData = _isHaveMoreData;
        if (!isHaveMoreData) {
            if (!isinit) {
                ll_jiazai.setVisibility(View.VISIBLE);
                tipContext.setVisibility(View.VISIBLE);
                tipContext.setText("只有这么多啦");
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (isinit) {
                ll_jiazai.setVisibility(View.GONE);
                tipContext.setVisibility(View.GONE);
                tipContext.setText("正在加载");
                progressBar.setVisibility(View.GONE);
            } else {
                ll_jiazai.setVisibility(View.VISIBLE);
                tipContext.setVisibility(View.VISIBLE);
                tipContext.setText("正在加载");
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires only when scrolling comes to rest with the footer visible. For example, with
        // 20 data rows and no other headers or footers, getCount() is 21, so the last visible
        // position must be 20.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && mRefreshAndLoadMoreView != null && !mRefreshAndLoadMoreView.isRefreshing() && !isLoading && refreshAndLoadMoreLisenter != null && isHaveMoreData) {
            isLoading = true;
            refreshAndLoadMoreLisenter.onLoadMore();
        }
        if (onListViewScrollListener != null) {
            onListViewScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onListViewScrollListener != null) {
            onListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void bindData(HashMap<String, String> datas) {
        // The parent is cached only once, and only if it is the refresh layout. Until then,
        // mRefreshAndLoadMoreView stays null and the load trigger stays off.
        if (mRefreshAndLoadMoreView == null && getParent() instanceof WsSwipeRefreshAndLoadMoreLayout) {
            mRefreshAndLoadMoreView = (WsSwipeRefreshAndLoadMoreLayout) getParent();
        }
    }

    @Override
    public String[] getClick() {
        return new String[0];
    }

    private TypedArray typedArray;
    private String[] clicks;

    @Override
    public void bindData(HashMap<String, String> datas, WsVIewClickListener wsViewClickListener) {
        bindData(datas);
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        clicks = WsViewTools.initAttrsByData((Activity) getContext(), datas, clicks);
    }

    @Override
    public String getClassName() {
        return null;
    }

    public void setRefreshAndLoadMoreLisenter(WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter refreshAndLoadMoreLisenter) {
        this.refreshAndLoadMoreLisenter = refreshAndLoadMoreLisenter;
    }

    public void setOnListViewScrollListener(OnListViewScrollListener onListViewScrollListener) {
        this.onListViewScrollListener = onListViewScrollListener;
    }
}
