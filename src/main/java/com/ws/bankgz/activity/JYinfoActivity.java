/*
 * Shows a paged list of fund records, loaded from the server one page at a time with the page
 * number sent as "n". Page 0 replaces the adapter contents, while later pages are appended to
 * them. Each onResume and each pull-to-refresh resets the page counter to 0 and reloads from
 * there. Each load-more request moves the counter up by one before fetching.
 */
package com.ws.bankgz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.cylezo.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JYinfoActivity extends WsReFreshAndLoadMoreActivity {

    /**
     * Index of the last page requested; 0 is the first page.
     */
    private int page = 0;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("资金记录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 0;
        initData(0);
    }

    /**
     * The parameter hides the field, so the callbacks use the page value fixed when this call was
     * made.
     */
    private void initData(final int page) {
        String[] names = new String[]{"mod", "action",
                "u_token", "n",};
        // The u_token value here comes from getCredAc on the stored user data, not from
        // Global.getUtoken.
        String[] values = new String[]{"rz_yw_list", "get_cap_record", Global.getSpUserUtil().getCredAc(), page + ""};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", names, values, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                renderView(httpbackdata.getDataMap());

                // Page 0 sets the adapter up with its row layout and replaces the old rows; later
                // pages add rows after the existing ones.
                if (page == 0) {
                    initAdapterData(httpbackdata.getDataListArray(), R.layout.activity_jyinfo);
                } else {
                    addAdapterData(httpbackdata.getDataListArray());
                }
            }

            @Override
            public void loadError(String s) {
                showLong(s);

                // On error an empty list still goes through the same replace-or-append path, so
                // the adapter is updated either way.
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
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
        page = 0;
        initData(page);
    }

    @Override
    public void onLoadMore() {
        // Increments before the request, so the first load-more fetches page 1.
        page++;
        initData(page);
    }
}
