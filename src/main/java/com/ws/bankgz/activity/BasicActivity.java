/*
 * Builds a form from a server response and submits what the user enters. inData requests the form
 * description and adds one inflated row to ll_basic per entry: type "1" entries get a text field,
 * and type "2" entries get a tappable row that opens a popup picker filled by gz_newbus. Typed
 * text is written back into each entry's own map under "list_item", and the picked type's id is
 * kept in type_id. The submit button joins these into one string and passes it to tijiao, which
 * posts it, opens the returned "url" and closes the screen. getView and getView1 overwrite shared
 * view fields with the row just inflated, so each row must be configured right after its own call,
 * before the next row is inflated.
 */
package com.ws.bankgz.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.adapter.ListEditorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe 新增业务
 */

public class BasicActivity extends CommonActivity {
    private ListEditorAdapter mAdapter;
    private Button btn_basic;
    private TextView tv;
    private EditText et_basic;
    private ListView listview;
    private TextView tv_basic;
    private LinearLayout ll_basic;
    private TextView tv_basic_s;
    /**
     * Entries from the form response, read by the submit click; each text row's watcher writes
     * into its own entry's map.
     */
    private ArrayList<HashMap<String, String>> dataListArray;
    public LayoutInflater mLayoutInflater;
    /**
     * Rebuilt from empty on every submit click.
     */
    private String val = "";
    /**
     * Holds the name of the last type "2" entry seen, followed by "0_0"; if there are several such
     * entries, only the last one is kept.
     */
    private String val_s = "";
    private int tag = 1;
    /**
     * The row most recently inflated by getView or getView1, replaced by every call.
     */
    private LinearLayout llview;
    private LinearLayout ll_basic_item;
    private TextView tv_basic_type;
    public WsViewAdapter adapter;
    public ListView lv_pop;
    /**
     * Created on the first showcompany call and reused on later openings.
     */
    public PopupWindow WindowP;
    private ImageView iv_left;
    /**
     * Id of the type picked in the popup, appended last to the submitted string; it stays empty
     * until a type is picked.
     */
    private String type_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        initViews();
        inData();
    }

    /**
     * Only the fixed views are found here; the form rows are added to ll_basic later, when the
     * form response arrives.
     */
    protected void initViews() {
        mLayoutInflater = LayoutInflater.from(this);
        btn_basic = (Button) findViewById(R.id.btn_basic);
        listview = (ListView) findViewById(R.id.listview_basic);
        ll_basic = (LinearLayout) this.findViewById(R.id.ll_basic);
    }

    /**
     * Requests the form description with action "add_index". All row building and the submit
     * wiring happen in the success callback, so the button has no click action until that response
     * arrives.
     */
    private void inData() {
        DialogUtil.showLoadingDialog(this);
        String keyArray[] = {"mod", "action", "u_token"};
        String valueArray[] = {"gz_newbus", "add_index", Global.getUtoken()};

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keyArray,
                valueArray, mhandler, new GetHtmlRunnable.CallBack() {

                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog2();

                        dataListArray = data.getDataListArray();

                        // The entry's "type" decides which row it gets; an entry of any other type
                        // gets no row and adds nothing to the submitted string.
                        for (int i = 0; i < dataListArray.size(); i++) {
                            if (dataListArray.get(i).get("type").equals("1")) {
                                // getView reassigns tv_basic, tv and et_basic to the new row, so
                                // the lines after it configure this entry's row and no earlier
                                // one.
                                ll_basic.addView(getView());
                                tv_basic.setText(dataListArray.get(i).get("title"));
                                tv.setHint(dataListArray.get(i).get("word"));
                                // An "input_s" of "0" gives a decimal number keyboard; any other
                                // value is parsed as raw InputType bits, for example "1" is
                                // TYPE_CLASS_TEXT.
                                if (dataListArray.get(i).get("input_s").equals("0")) {
                                    et_basic.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                } else {
                                    et_basic.setInputType(Integer.parseInt(dataListArray.get(i).get("input_s")));
                                }
                                // Copied into final locals because the watcher runs later, when
                                // the loop variable and the shared fields have moved on to other
                                // entries.
                                final int finalI = i;
                                final View row = llview;
                                // Sent as empty until the user types, rather than as "null".
                                dataListArray.get(i).put("list_item", "");
                                et_basic.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // The row built for this entry, whatever rows other
                                        // entries added before it.
                                        // The hint is shown only while the field is empty.
                                        if (TextUtils.isEmpty(s)) {
                                            TextView tv = (TextView) row.findViewById(R.id.tv);
                                            tv.setVisibility(View.VISIBLE);
                                        } else {
                                            TextView tv = (TextView) row.findViewById(R.id.tv);
                                            tv.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Stores the whole current text on every edit, so the
                                        // submit click always reads the latest value for this
                                        // entry.
                                        dataListArray.get(finalI).put("list_item", s.toString());
                                    }
                                });
                            } else if (dataListArray.get(i).get("type").equals("2")) {
                                // getView1 reassigns tv_basic_s, tv_basic_type and ll_basic_item
                                // to the new row before they are set up here.
                                ll_basic.addView(getView1());
                                tv_basic_s.setText(dataListArray.get(i).get("title"));
                                tv_basic_type.setHint(dataListArray.get(i).get("word"));
                                ll_basic_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showcompany();

                                        // The tapped row supplies the window token.
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                });
                            }
                        }
                        // The button label comes from the response map's "title".
                        btn_basic.setText(data.getDataMapValueByKey("title"));
                        btn_basic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The button is greyed out and disabled before the request so it
                                // cannot be tapped twice; both callbacks in tijiao turn it back
                                // on.
                                btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                                btn_basic.setEnabled(false);
                                btn_basic.setTextColor(Color.parseColor("#bbbbbb"));

                                val = "";
                                for (int i = 0; i < dataListArray.size(); i++) {
                                    if (dataListArray.get(i).get("type").equals("1")) {
                                        // Example: entries a="5" and b="7" give
                                        // "1_1a0_051_1b0_07". An entry never edited contributes
                                        // an empty value.
                                        String stval = dataListArray.get(i).get("name") + "0_0" + dataListArray.get(i).get("list_item");
                                        val += "1_1" + stval;
                                    }
                                    // A type "2" entry adds only its name and "0_0"; its value is
                                    // the picked type_id, which is appended at the very end.
                                    if (dataListArray.get(i).get("type").equals("2")) {
                                        String stval_s = dataListArray.get(i).get("name") + "0_0";
                                        val_s = stval_s;
                                    }
                                }
                                // substring(3) drops the leading "1_1", turning the example into
                                // "a0_051_1b0_07" + "1_1" + val_s + type_id. With no type "1"
                                // entry, val is empty and is sent as it is.
                                tijiao((val.length() >= 3 ? val.substring(3, val.length()) : val) + "1_1" + val_s + type_id);
                            }
                        });

                    }

                    @Override
                    public void loadError(String error) {
                        // On failure no rows are built and the submit button is left without a
                        // click action.
                        DialogUtil.stopDialog2();
                        showLong(error);
                    }
                });
    }

    /**
     * Posts the joined form string with action "createyw". On success it turns the button back on,
     * opens the returned "url" through Global.parseUrlShow and finishes; on failure it turns the
     * button back on so the user can retry.
     */
    public void tijiao(String val) {
        DialogUtil.showLoadingDialog(this);
        String keyArray[] = {"mod", "action", "u_token", "val"};
        String valueArray[] = {"gz_newbus", "createyw", Global.getUtoken(), val};

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keyArray,
                valueArray, mhandler, new GetHtmlRunnable.CallBack() {

                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                        btn_basic.setEnabled(true);
                        btn_basic.setTextColor(Color.parseColor("#ffffff"));
                        DialogUtil.stopDialog2();
                        Global.parseUrlShow(data.getDataMapValueByKey("url"), BasicActivity.this);
                        finish();
                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                        btn_basic.setEnabled(true);
                        btn_basic.setTextColor(Color.parseColor("#ffffff"));
                        showLong(error);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates a text-entry row and points llview, tv_basic, tv and et_basic at its views; the
     * caller reads these fields right after the call.
     */
    public View getView() {
        llview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_edit1, null);
        tv_basic = (TextView) llview.findViewById(R.id.tv_basic);
        tv = (TextView) llview.findViewById(R.id.tv);
        et_basic = (EditText) llview.findViewById(R.id.et_basic);
        return llview;
    }

    /**
     * Inflates a picker row and points llview, tv_basic_s, tv_basic_type and ll_basic_item at its
     * views.
     */
    public View getView1() {
        llview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_edit2, null);
        tv_basic_s = (TextView) llview.findViewById(R.id.tv_basic_s);
        tv_basic_type = (TextView) llview.findViewById(R.id.tv_basic_type);
        ll_basic_item = (LinearLayout) llview.findViewById(R.id.ll_basic_item);
        return llview;
    }

    //业务类型选择弹窗
    public void showcompany() {
        // A fresh layout is inflated on every opening, so lv_pop and iv_left are looked up again
        // and point at this opening's views.
        View view = mLayoutInflater.inflate(R.layout.pop_newbus, null);
        // The window is built once and reused, showing the layout inflated for this opening.
        // Outside touch, focus and a background drawable let a tap outside close it.
        if (WindowP == null) {
            WindowP = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowP.setOutsideTouchable(true);
            WindowP.setFocusable(true);
            WindowP.setBackgroundDrawable(new BitmapDrawable());
        }
        WindowP.setContentView(view);
        WindowP.setAnimationStyle(R.style.PopupAnimation);
        lv_pop = (ListView) view.findViewById(R.id.lv_pop);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowP.dismiss();
            }
        });
        // The type list is requested before the window is shown and fills lv_pop only when the
        // response arrives, so the list can be empty for a moment.
        gz_newbus();
        WindowP.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Fetches the selectable business types with action "typeselect" and binds them to the popup
     * list.
     */
    public void gz_newbus() {
        String keyArray[] = {"mod", "action", "u_token"};
        String valueArray[] = {"gz_newbus", "typeselect", Global.getUtoken()};

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keyArray,
                valueArray, mhandler, new GetHtmlRunnable.CallBack() {

                    @Override
                    public void loadSuccess(final Httpbackdata data) {
                        // Each type entry is shown with the item_newbus layout.
                        adapter = new WsViewAdapter(BasicActivity.this, R.layout.item_newbus, data.getDataListArray());
                        lv_pop.setAdapter(adapter);
                        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen type's name is shown and its "id" kept, to be
                                // appended last by the submit click. Until a type is picked,
                                // type_id is empty.
                                tv_basic_type.setText(data.getDataListArray().get(position).get("name"));
                                type_id = data.getDataListArray().get(position).get("id");
                                WindowP.dismiss();
                            }
                        });
                    }

                    @Override
                    public void loadError(String error) {
                        // The popup stays open with an empty list, because this opening's lv_pop
                        // never gets an adapter.
                        showLong(error);
                    }
                });
    }
}
