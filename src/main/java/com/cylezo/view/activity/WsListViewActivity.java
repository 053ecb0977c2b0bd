/*
 * A list screen. Subclasses register header and footer layout ids or views, then call renderView.
 * The first call builds the list layout, attaches the headers and footers, and can also add an
 * empty view. Later calls only pass the data on to super.renderView. The initAdapterData overloads
 * create one WsViewAdapter, load items into it, and call whenloaddata. The first call to
 * whenloaddata sets the adapter on the list, and later calls only refresh it.
 */
package com.cylezo.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cylezo.view.WsViewTools;
import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.http.Logger;
import com.ws.app.notarization.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class WsListViewActivity extends WsBaseActivity {


    /**
     * Tracks whether the adapter has already been set on the list. It is separate from any flag of
     * the same name in a subclass.
     */
    private boolean hassetadapter=false;
    ArrayList<Integer> header_ids=new ArrayList<Integer>();
    ArrayList<Integer> footer_ids=new ArrayList<Integer>();
    ArrayList<View> header_views=new ArrayList<View>();
    ArrayList<View> footer_views=new ArrayList<View>();

    /**
     * 头部
     */
    protected void addHeader(int id){
        // The id is only stored here; it is inflated on the first renderView call. Ids added after
        // that call are never used.
        header_ids.add(id);
    }
    protected void addHeader(View view){
        header_views.add(view);
    }

    /**
     * 尾部
     */
    protected void addFoot(int footid){
        footer_ids.add(footid);
    }
    protected void addFoot(View view){
        footer_views.add(view);
    }
    protected WsViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
    }
private     Context mContext;
    /**
     * Guards the one-time layout setup, so a second renderView call does not inflate the layout
     * again or add headers twice.
     */
    private boolean renderView_ok = false;
    @Override
    public void renderView(HashMap<String, String> datas) {
        if (!renderView_ok) {
            Logger.e("cecwe", "" + renderView_ok);
            initLayOutAndListView();
            if(header_ids.size()>0){
                // Headers from layout ids are added before headers given as views, so they appear
                // above them. Footers follow the same order.
                for(Integer id:header_ids){
                    getListView().addHeaderView( getLayoutInflater().inflate(id,null));
                }
            }
            if(footer_ids.size()>0){
                for(Integer footid:footer_ids){
                    getListView().addFooterView( getLayoutInflater().inflate(footid, null));
                }
            }
            if(header_views.size()>0){
                for(View view:header_views){
                    getListView().addHeaderView( view);
                }
            }
            if(footer_views.size()>0){
                for(View view:footer_views){
                    getListView().addFooterView( view);
                }
            }
            renderView_ok = true;
        }
        super.renderView(datas);
    }

    /**
     * 附带空数据视图
     */
    public void renderView(HashMap<String, String> datas, int end_id, String name) {
        if (!renderView_ok) {
            Logger.e("cecwe", "" + renderView_ok);
            initLayOutAndListView(end_id, name);
            if(header_ids.size()>0){
                for(Integer id:header_ids){
                    getListView().addHeaderView( getLayoutInflater().inflate(id,null));
                }
            }
            if(footer_ids.size()>0){
                for(Integer footid:footer_ids){
                    getListView().addFooterView( getLayoutInflater().inflate(footid, null));
                }
            }
            if(header_views.size()>0){
                for(View view:header_views){
                    getListView().addHeaderView( view);
                }
            }
            if(footer_views.size()>0){
                for(View view:footer_views){
                    getListView().addFooterView( view);
                }
            }
            renderView_ok = true;
            // Only this overload adds the empty view, and it does so once, after the headers and
            // footers.
            setWSEmptyView();

        }
        super.renderView(datas);
    }

    protected void setWSEmptyView() {
        // The empty view starts out GONE and is added to the list's parent, so that parent must be
        // a ViewGroup. The list then switches between showing itself and this view depending on
        // whether its adapter is empty.
        ViewGroup emptyView = (ViewGroup) View.inflate(mContext, R.layout.wsview_base_no_data, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        getListView().setEmptyView(emptyView);
    }


    private ListView wslistview;

    /**
     * 创建布局 和 ListView
     */
    protected void initLayOutAndListView() {
        // The layout and the list id are looked up by name. Subclasses can override this to supply
        // a different layout, as long as getListView() then returns the new list.
        getWsWiewDelegate().setContentView(WsViewTools.getResource(this, "wsview_activity_pub_wslistview", "layout"));
        Logger.e("limengjie222",""+WsViewTools.getResource(this, "wsview_activity_pub_wslistview", "layout"));
        wslistview = (ListView) findViewById(WsViewTools.getResource(this, "ws_listview", "id"));
    }

    /**
     * 创建布局 和 ListView
     */
    protected void initLayOutAndListView(int end_id, String name) {
        getWsWiewDelegate().setContentView(WsViewTools.getResource(this, "wsview_activity_pub_wslistview", "layout"), end_id, name);
        Logger.e("limengjie222",""+WsViewTools.getResource(this, "wsview_activity_pub_wslistview", "layout"));
        wslistview = (ListView) findViewById(WsViewTools.getResource(this, "ws_listview", "id"));
    }

    public ListView getListView() {
        return wslistview;
    }


    /**
     * 绑定数据
     *
     * @param item_id 布局id
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items, int item_id) {
        // The adapter is created only on the first call, so the item_id passed on later calls is
        // ignored.
        if (adapter == null) {
            adapter = new WsViewAdapter(mContext, item_id, null);
        }
        adapter.initData(items);
        whenloaddata(items, true);
    }

    /**
     * 绑定数据
     *
     * @param item_id 布局id
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items, int item_id, WsViewAdapter.IWsViewRetView retView) {
        if (adapter == null) {
            adapter = new WsViewAdapter(mContext, item_id, null);
        }
        adapter.initData(items);
        adapter.setResetViewListener(retView);
        whenloaddata(items, true);
    }

    /**
     * 绑定数据 仅在已有适配器时生效
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items) {
        // Does nothing if no other overload has created the adapter yet.
        if (adapter != null) {
            adapter.initData(items);
            whenloaddata(items, true);
        }
    }

    /**
     * 绑定数据 但是布局由一个函数进行控制
     *
     * @param getLayoutId 布局
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items, WsViewAdapter.IWsViewGetLayoutId getLayoutId) {
        if (adapter == null) {
            adapter = new WsViewAdapter(mContext, null, getLayoutId);
        }
        adapter.initData(items);
        whenloaddata(items, true);
    }

    /**
     * 绑定数据 但是布局由一个函数进行控制
     *
     * @param getLayoutId 布局
     * @param retView     具有回掉的
     */
    protected void initAdapterData(ArrayList<HashMap<String, String>> items, WsViewAdapter.IWsViewGetLayoutId getLayoutId, WsViewAdapter.IWsViewRetView retView) {
        if (adapter == null) {
            adapter = new WsViewAdapter(mContext, null, getLayoutId);
        }
        adapter.initData(items);
        adapter.setResetViewListener(retView);
        whenloaddata(items, true);
    }

    protected void whenloaddata(ArrayList<HashMap<String, String>> items, boolean isinit) {
        // The first call attaches the adapter to the list; every later call only notifies the
        // adapter of changed data.
        if (!hassetadapter) {
            getListView().setAdapter(adapter);
            hassetadapter = true;
        } else {
            adapter.notifyDataSetChanged();
        }

    }

}
