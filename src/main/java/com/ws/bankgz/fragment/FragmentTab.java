/*
 * Lists server items for the "id" fragment argument, which is posted as status under module
 * "rz_yw_list". Every return to page 0, on resume, on becoming visible, on reload or on refresh,
 * replaces the rows using layout activity_agency, and load-more appends the next page. Each row's
 * zhy_ywtx text is coloured from its "color" entry. When a request ends, a dialog is stopped only
 * if this fragment is visible, and a failure finishes by drawing the empty view.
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

public class FragmentTab extends WsReFreshAndLoadFragment {

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int page = 0;
    private boolean iStitle = true;
    /**
     * Set while the object is constructed. onViewReady and setUserVisibleHint assign it again, so
     * requests use the arguments present at that time.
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
        // bundle must already be set, because getString is called on it without a check. The page
        // number is sent as decimal text under "n", for example page 3 becomes "3".
        String[] vals = new String[]{"rz_yw_list", "yw_list", Global.getUtoken(), "" + page, bundle.getString("id")};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                renderView(httpbackdata.getDataMap());
                // The dialog is stopped only for the fragment the user currently sees.
                if (getUserVisibleHint()) {
                    DialogUtil.stopDialog2();
                }
                if (page == 0) {
                    initAdapterData(httpbackdata.getDataListArray(), R.layout.activity_agency, new WsViewAdapter.IWsViewRetView() {
                        @Override
                        public View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup) {
                            TextView tv_amin = (TextView) view.findViewById(R.id.zhy_ywtx);
                            // The row view must contain zhy_ywtx, and the row's "color" must
                            // parse, such as "#0000FF"; otherwise parseColor throws
                            // IllegalArgumentException.
                            tv_amin.setTextColor(Color.parseColor(rowData.get("color")));
                            return view;
                        }
                    });
                } else {
                    // Appended rows reuse the same colour binding as the first page.
                    addAdapterData(httpbackdata.getDataListArray(), new WsViewAdapter.IWsViewRetView() {
                        @Override
                        public View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup) {
                            TextView tv_amin = (TextView) view.findViewById(R.id.zhy_ywtx);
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
                // After a failure on page 0 the list is emptied; after one on a later page the
                // earlier rows stay.
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());

                }
                // Always rendered after a failed request, whichever page it was for.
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
        // Each resume starts again from page 0, resetting the counter that onLoadMore
        // pre-increments.
        page = 0;
        initData(0);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bundle = getArguments();
        // Becoming visible reloads the first page, and hiding the fragment only refreshes the
        // bundle.
        if (isVisibleToUser) {
            page = 0;
            initData(0);
        }
    }

}
