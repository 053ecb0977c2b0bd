/*
 * Shows a paged business list fetched from the server, using the base activity's refresh and
 * load-more handling. Each request posts a module, an action, the user token and a page number. A
 * response for page 0 replaces the adapter's rows, choosing a layout per row from its "status".
 * Any later page is appended. On failure the message is shown as a toast and an empty list is
 * passed the same way, so the list still completes its refresh or load.
 */
package com.ws.bankgz.ceshi;

import android.os.Bundle;

import com.cylezo.view.activity.WsReFreshAndLoadMoreActivity;
import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllActivity extends WsReFreshAndLoadMoreActivity {
    /**
     * Index of the last page requested. onRefresh and onResume reset it to 0, and onLoadMore
     * advances it before each request.
     */
    private int page=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         getWsWiewDelegate().setHeadercenter("业务列表");
        getWsWiewDelegate().setHeaderLeft(R.drawable.wsview_left, "返回", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the first page every time the activity resumes, including when it is first
        // shown, and restarts the page count.
        page=0;
        initData(0);
    }

    /**
     * The parameter shadows the field. The callbacks use this captured value, so each response is
     * routed by the page it was requested for, even if the field has changed since.
     */
    private void initData(final int page) {
        String[] keys=new String[]{"mod","action","u_token","n"};
        // The page index is sent as decimal text under "n", for example page 2 becomes "2".
        String[] vals=new String[]{"rz_yw_list","yw_list", Global.getUtoken(),""+page};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals,mhandler,new DefaultCallBack(){
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
               renderView(httpbackdata.getDataMap());
                if(page==0) {
                    initAdapterData(httpbackdata.getDataListArray(), new WsViewAdapter.IWsViewGetLayoutId() {
                        @Override
                        public int getLayoutId(HashMap<String, String> rowData, int postion) {
                            // Every row must carry "status", or equals throws on null. Status "1"
                            // uses activity_agency. Any other value, "2" included, gets
                            // activity_agency_s.
                            if (rowData.get("status").equals("1")) {
                                return R.layout.activity_agency;
                            }else if (rowData.get("status").equals("2")) {
                                return R.layout.activity_agency_s;
                            }else{
                                return R.layout.activity_agency_s;

                            }
                        }
                    });
                }else{
                    addAdapterData(httpbackdata.getDataListArray());
                    }
                }

            @Override
            public void loadError(String s) {
                showLong(s);
                // A failed first page clears the list, while a failed later page appends nothing
                // and keeps the rows already shown.
                if(page==0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                }else{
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

        // Pre-increment means the first load-more after a reset asks for page 1, and the field
        // already holds that page while the request runs.
        initData(++page);
    }
}
