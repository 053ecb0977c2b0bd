/*
 * Lists server items filtered by the "id" and "is_sh" fragment arguments, inside a refresh and
 * load-more fragment. A fetch restarts from page 0 on resume, when the fragment becomes visible,
 * and on reload or refresh, while load-more asks for the next page. Page 0 replaces the rows using
 * layout activity_amin, and later pages are appended. Every row colours its tv_amin text from the
 * row's "color" value. After a request finishes, a dialog is stopped only while the fragment is
 * visible, and a failure ends in the empty view.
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

public class FragmentAdmin extends WsReFreshAndLoadFragment {

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int page = 0;
    private boolean iStitle = true;
    /**
     * This initializer runs when the fragment object is built. onViewReady and setUserVisibleHint
     * read the arguments again, so initData sees the current ones.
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
        String[] keys = new String[]{"mod", "action", "u_token", "n", "status", "is_sh"};
        // bundle must be non-null here, with "id" sent as status and "is_sh" sent as is.
        // setUserVisibleHint reloads it just before its own call to this method.
        String[] vals = new String[]{"gz_yw_list", "yw_list", Global.getUtoken(), "" + page, bundle.getString("id"), bundle.getString("is_sh")};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                renderView(httpbackdata.getDataMap());
                // The dialog is stopped only while this fragment is the visible one, so a
                // background tab's response leaves it alone.
                if (getUserVisibleHint()) {
                    DialogUtil.stopDialog2();
                }
                if (page == 0) {
                    initAdapterData(httpbackdata.getDataListArray(), R.layout.activity_amin, new WsViewAdapter.IWsViewRetView() {
                        @Override
                        public View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup) {
                            TextView tv_amin = (TextView) view.findViewById(R.id.tv_amin);
                            // Color.parseColor throws IllegalArgumentException for text it cannot
                            // read. A row needs a value such as "#FF0000" or a colour name the
                            // platform knows.
                            tv_amin.setTextColor(Color.parseColor(rowData.get("color")));
                            return view;
                        }
                    });
                } else {
                    // Appended rows get the same colour binding as the first page.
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
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());

                }
                // Runs after clearing or appending nothing, so the empty view is drawn on any
                // failed request.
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
        // Resume and a visibility change to true each restart at page 0, so the first page can be
        // requested by either one or by both.
        page = 0;
        initData(0);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bundle = getArguments();
        if (isVisibleToUser) {
            page = 0;
            initData(0);
        }
    }

}
