/*
 * Shows a paged list from the server, reloading page 0 whenever the screen resumes or the user
 * refreshes, and appending the next page on load-more. The page index is sent as n. Page 0
 * replaces the adapter contents using item_release rows, while later pages append. On error, an
 * empty list goes through the same replace-or-append branch.
 */
package com.ws.bankgz.activity;

import android.os.Bundle;

import com.cylezo.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReleaseActivity extends WsReFreshAndLoadMoreActivity {
     /**
      * Index of the last requested page; onLoadMore increments it before requesting, so after a
      * refresh the next load asks for page 1.
      */
     private int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("列表");
        getWsWiewDelegate().setHeaderLeft(R.drawable.wsview_left,"返回",null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page=0;
        initData(0);
    }
    private void initData(int page) {

        String[] mKeyArray = new String[]{"mod", "action", "u_token", "n"};
        String[] mValuesArray = new String[]{"gz_yw_list", "yw_list", Global.getUtoken(), page + ""};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", mKeyArray, mValuesArray, mhandler, new DefaultCallBack() {

            @Override
            public void loadSuccess(Httpbackdata data) {

                renderView(data.getDataMap());

                // Tests the parameter, which shadows the field, so the branch follows the page
                // actually requested.
                if(page==0) {
                    initAdapterData(data.getDataListArray(),R.layout.item_release);
                }else {
                    addAdapterData(data.getDataListArray());
                }

            }

            @Override
            public void loadError(String errorMsg) {
                showLong(errorMsg);

                if(page==0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                }else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());
                }

            }
        });
    }

    @Override
    public void onReLoadContent() {

    }

    @Override
    public void onRefresh() {
        page=0;
        initData(0);
    }

    @Override
    public void onLoadMore() {
        initData(++page);
    }
}
