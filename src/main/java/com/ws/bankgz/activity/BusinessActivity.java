/*
 * Shows a list screen titled "业务中心" with a header view placed above the list. Every onResume
 * requests module "gz_yw_list", action "index", sending "is_sh" as "1" and the value from
 * getSpUserUtil().getCredAc() as "u_token". On success the header and the screen are rendered from
 * the response map, and the list rows use item_business; on failure the empty view is shown.
 */
package com.ws.bankgz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.cylezo.view.WsViewTools;
import com.cylezo.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

/**
 * @describe 业务中心
 */
public class BusinessActivity extends WsListViewActivity {
    private View v;
    private LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("业务中心");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left,"返回",null);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // into view.
        initData();
    }

    private void initData() {
        String keyArray[] = {"mod", "action", "u_token","is_sh"};
        String valueArray[] = {"gz_yw_list", "index", Global.getSpUserUtil().getCredAc(), "1"};

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keyArray,
                valueArray, mhandler, new GetHtmlRunnable.CallBack() {

                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        // The same header view inflated in initViews is passed on every successful
                        // load.
                        addHeader(v);
                        WsViewTools.renderView(BusinessActivity.this,v,data.getDataMap());
                        renderView(data.getDataMap());
                        initAdapterData(data.getDataListArray(),R.layout.item_business);
                        getListView().setDividerHeight(-3);
                    }

                    @Override
                    public void loadError(String error) {
                        // On failure the delegate shows its empty view in place of the list.
                        getWsWiewDelegate().renderEmptyView();
                        showLong(error);
                    }
                });
    }

    @Override
    public void onReLoadContent() {

    }

    private void initViews() {
        mLayoutInflater = LayoutInflater.from(this);
        // Inflated once and reused for every load, so each response re-renders the same header
        // view.
        v = LayoutInflater.from(this).inflate(R.layout.header_business, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
}
