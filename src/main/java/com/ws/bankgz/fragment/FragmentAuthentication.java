/*
 * Lists server items filtered by the "id" fragment argument, which is sent as the status field
 * under module "gzy_yw_list". Resume, becoming visible, reload and refresh all start again from
 * page 0, and load-more requests the next page. The first page replaces the rows with layout
 * activity_amin, and later pages are appended. Each row's tv_amin text takes its colour from the
 * row's "color" string. A dialog is stopped after each response only if this fragment is visible,
 * and failures show the empty view.
 */
package com.ws.bankgz.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.cylezo.view.fragment.WsReFreshAndLoadFragment;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentAuthentication extends WsReFreshAndLoadFragment {

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int page = 0;
    private boolean iStitle = true;
    /**
     * Evaluated at construction. The arguments are fetched again in onViewReady and
     * setUserVisibleHint before requests rely on them.
     */
    Bundle bundle = getArguments();

    @Override
    protected void onViewReady() {
        bundle = getArguments();
    }

    @Override
    public void onRefresh() {
        iStitle = false;
        page = 0;
        initData(0);
    }

    @Override
    public void onLoadMore() {
        initData(++page);
    }

    public void initData(final int page) {
        if (getUserVisibleHint()) {

        }
        String[] keys = new String[]{"mod", "action", "u_token", "n", "status"};
        // Needs a non-null bundle, since getString is called on it directly. The "id" argument
        // becomes the status filter and the page goes out as text under "n".
        String[] vals = new String[]{"gzy_yw_list", "yw_list", Global.getUtoken(), "" + page, bundle.getString("id")};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                renderView(httpbackdata.getDataMap());
                // Stopping the dialog is limited to the visible fragment, so a response for a
                // hidden tab leaves the dialog alone.
                if (getUserVisibleHint()) {
                    DialogUtil.stopDialog2();
                }
                if (page == 0) {
                    initAdapterData(httpbackdata.getDataListArray(), R.layout.activity_amin, new WsViewAdapter.IWsViewRetView() {
                        @Override
                        public View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup) {
                            TextView tv_amin = (TextView) view.findViewById(R.id.tv_amin);
                            // Every row must hold a colour string that Color.parseColor accepts,
                            // such as "#00FF00"; otherwise it throws IllegalArgumentException
                            // while the row is bound.
                            tv_amin.setTextColor(Color.parseColor(rowData.get("color")));
                            return view;
                        }
                    });
                } else {
                    addAdapterData(httpbackdata.getDataListArray(), new WsViewAdapter.IWsViewRetView() {
                        @Override
                        public View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup) {
                            TextView tv_amin = (TextView) view.findViewById(R.id.tv_amin);
                            tv_amin.setTextColor(Color.parseColor(rowData.get("color")));
                            return view;
                        }
                    });

                }
            }

            @Override
            public void loadError(String s) {
                if (getUserVisibleHint()) {
                    DialogUtil.stopDialog2();
                }
                // A failed first page empties the list, and a failed later page adds no rows but
                // keeps the earlier ones.
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());

                }
                // The empty view is rendered on every failure, whichever page was asked for.
                getWsWiewDelegate().renderEmptyView();
            }
        });
    }


    @Override
    public void onReLoadContent() {
        super.onReLoadContent();
        page = 0;
        initData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground always reloads from the first page and resets the counter
        // that load-more increments.
        page = 0;
        initData(0);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bundle = getArguments();
        // Only a change to visible triggers a fetch. Hiding the fragment just refreshes the
        // argument bundle.
        if (isVisibleToUser) {
            page = 0;
            initData(0);
        }
    }
}
