/*
 * Hosts a list that refreshes on swipe and pages on scroll. onCreateView inflates the base layout
 * and wraps it in a WsWiewDelegate. The first renderView swaps in the list layout and wires both
 * widgets. The initAdapterData and addAdapterData methods fill the shared adapter and end both
 * loading states through whenloaddata. renderView must run before any data is fed in, because
 * whenloaddata uses the views it finds.
 */
package com.cylezo.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cylezo.view.WsLoadMoreListView;
import com.cylezo.view.WsSwipeRefreshAndLoadMoreLayout;
import com.cylezo.view.WsViewTools;
import com.cylezo.view.adapter.WsViewAdapter;
import com.cylezo.view.delegate.WsWiewDelegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment twin of WsReFreshAndLoadMoreActivity: swipe refresh over a load-more list, built on
 * the first renderView call. The host activity is not the listener the two views pick up from their
 * context, so the fragment hands itself to both.
 */
public abstract class WsReFreshAndLoadFragment extends Fragment implements WsWiewDelegate.IReLoadContent, WsSwipeRefreshAndLoadMoreLayout.IRefreshAndLoadMoreLisenter {
    /**
     * Kept so that later lookups and data binding search the whole base layout.
     */
    private View root;
    private WsWiewDelegate wsWiewDelegate;
    private WsSwipeRefreshAndLoadMoreLayout mRefreshAndLoadMoreView;
    private WsLoadMoreListView mLoadMoreListView;
    /**
     * Becomes true once the list holds the adapter. From then on whenloaddata only notifies
     * instead of attaching again.
     */
    private boolean hassetadapter = false;
    /**
     * Created by the first three-argument initAdapterData. Later calls reuse it and keep its first
     * row layout id.
     */
    protected WsViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(WsViewTools.getResource(getActivity(), "wsview_fragment_ws_base", "layout"), container, false);
        // The delegate needs the root before any subclass hook runs, and it reports reload taps to
        // this fragment.
        wsWiewDelegate = new WsWiewDelegate(this, root);
        // Runs after the delegate exists, so a subclass can set the header and the content there.
        onViewReady();
        return root;
    }

    /**
     * Called once the fragment's view exists.
     */
    protected void onViewReady() {
    }

    public WsWiewDelegate getWsWiewDelegate() {
        return wsWiewDelegate;
    }

    public void renderView(HashMap<String, String> datas) {
        // A null list marks the list layout as not built yet. Later calls only rebind data. The
        // swap also clears whatever content was set before.
        if (mLoadMoreListView == null) {
            wsWiewDelegate.setContentView(WsViewTools.getResource(getActivity(), "wsview_activity_load_and_refresh", "layout"));
            mLoadMoreListView = (WsLoadMoreListView) root.findViewById(WsViewTools.getResource(getActivity(), "load_more_list", "id"));
            mRefreshAndLoadMoreView = (WsSwipeRefreshAndLoadMoreLayout) root.findViewById(WsViewTools.getResource(getActivity(), "refresh_and_load_more", "id"));
            mLoadMoreListView.setRefreshAndLoadMoreLisenter(this);
            mRefreshAndLoadMoreView.setRefreshAndLoadMoreLisenter(this);
        }
        // Binds the data across the whole root, header included, not just the list.
        WsViewTools.renderView(getActivity(), root, datas);
    }

    public ListView getListView() {
        return mLoadMoreListView;
    }

    protected void initAdapterData(ArrayList<HashMap<String, String>> items, int item_id, WsViewAdapter.IWsViewRetView retView) {
        if (adapter == null) {
            // Null items start the adapter empty. The initData call below fills it.
            adapter = new WsViewAdapter(getActivity(), item_id, null);
        }
        adapter.initData(items);
        // The hook is replaced on every call, and null removes it.
        adapter.setResetViewListener(retView);
        whenloaddata(items, true);
    }

    /**
     * Does nothing until the other form has created the adapter.
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items) {
        // Without an adapter the page is dropped silently.
        if (adapter != null) {
            adapter.initData(items);
            whenloaddata(items, true);
        }
    }

    protected void addAdapterData(ArrayList<HashMap<String, String>> items) {
        // The adapter must already exist, made by the three-argument initAdapterData.
        adapter.addItemMore(items);
        whenloaddata(items, false);
    }

    protected void addAdapterData(ArrayList<HashMap<String, String>> items, WsViewAdapter.IWsViewRetView retView) {
        adapter.addItemMore(items);
        // The new hook applies to all rows drawn from now on, old rows included.
        adapter.setResetViewListener(retView);
        whenloaddata(items, false);
    }

    /**
     * As in WsReFreshAndLoadMoreActivity: only an empty page ends loading.
     */
    protected void whenloaddata(ArrayList<HashMap<String, String>> items, boolean isinit) {
        if (!hassetadapter) {
            // Attaching once keeps the list's scroll position on later pages, which only notify.
            getListView().setAdapter(adapter);
            hassetadapter = true;
        } else {
            adapter.notifyDataSetChanged();
        }
        // Example: a page of 20 rows reports more data, and a page of 0 rows ends paging. isinit
        // tells a first page from an appended one.
        mLoadMoreListView.setHaveMoreData(items.size() != 0, isinit);
        // Both spinners are stopped on every load, whether it returned rows or not.
        mRefreshAndLoadMoreView.setRefreshing(false);
        mLoadMoreListView.onLoadComplete();
    }

    @Override
    public void onReLoadContent() {
    }
}
