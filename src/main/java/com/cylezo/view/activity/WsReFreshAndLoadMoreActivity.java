/*
 * A list screen whose layout places a load-more list inside a swipe-refresh layout. The activity
 * implements the refresh and load listener itself, so both views pick it up through their Context.
 * After every data load, whenloaddata updates the footer, stops the refresh spinner and clears the
 * loading flag. addAdapterData appends a page and needs an adapter already created by
 * initAdapterData.
 */
package com.cylezo.view.activity;

import android.widget.ListView;

import com.cylezo.view.WsLoadMoreListView;
import com.cylezo.view.WsSwipeRefreshAndLoadMoreLayout;
import com.cylezo.view.WsViewTools;
import com.cylezo.view.adapter.WsViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class WsReFreshAndLoadMoreActivity extends WsListViewActivity implements WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter {
    private WsSwipeRefreshAndLoadMoreLayout mRefreshAndLoadMoreView;
    private WsLoadMoreListView mLoadMoreListView;
    private boolean hassetadapter=false;

    private WsLoadMoreListView.OnListViewScrollListener onListViewScrollListener;
    /**
     * This covers both orders: a listener set before the layout exists is applied in
     * initLayOutAndListView, and one set afterwards is applied here.
     */
    public void setOnListViewScrollListener(WsLoadMoreListView.OnListViewScrollListener onListViewScrollListener){
        this.onListViewScrollListener = onListViewScrollListener;
        if (mLoadMoreListView != null) {
            mLoadMoreListView.setOnListViewScrollListener(onListViewScrollListener);
        }
    }

    @Override
    protected void initLayOutAndListView() {
        getWsWiewDelegate().setContentView(WsViewTools.getResource(this, "wsview_activity_load_and_refresh", "layout"));
        mLoadMoreListView = (WsLoadMoreListView) findViewById(WsViewTools.getResource(this, "load_more_list", "id"));
        mRefreshAndLoadMoreView = (WsSwipeRefreshAndLoadMoreLayout) findViewById(WsViewTools.getResource(this, "refresh_and_load_more", "id"));
        // Passes on any listener registered before the layout was built; if none was registered,
        // this passes null.
        mLoadMoreListView.setOnListViewScrollListener(onListViewScrollListener);
    }

    @Override
    public ListView getListView() {
        return mLoadMoreListView;
    }


    /**
     * 追加数据
     */
    protected void addAdapterData(ArrayList<HashMap<String, String>> items) {
        // The adapter must already exist from an initAdapterData call; otherwise this line throws
        // NullPointerException.
        adapter.addItemMore(items);
        whenloaddata(items, false);

    }

    /**
     * 追加数据
     *
     * @param retView 具有回掉的
     */
    protected void addAdapterData(ArrayList<HashMap<String, String>> items, WsViewAdapter.IWsViewRetView retView) {
        adapter.addItemMore(items);
        adapter.setResetViewListener(retView);
        whenloaddata(items, false);
    }

    @Override
    protected void whenloaddata(ArrayList<HashMap<String, String>> items, boolean isinit) {
        super.whenloaddata(items, isinit);
        // An empty batch means there is no more data. For example, a page of 0 items with isinit
        // false shows the end text. A first load of 0 items leaves the footer as it is, and a
        // first load with items hides the footer.
        if (items.size() == 0) {
            mLoadMoreListView.setHaveMoreData(false, isinit);
        } else {
            mLoadMoreListView.setHaveMoreData(true, isinit);
        }
        mRefreshAndLoadMoreView.setRefreshing(false);
        // Clearing the loading flag last lets the next scroll to the end request another page and
        // lets pull-to-refresh take touches again.
        mLoadMoreListView.onLoadComplete();

    }
}
