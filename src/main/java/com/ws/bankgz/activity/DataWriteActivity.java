/*
 * Loads the user's contact details into et_dianhua, et_youxiang and et_dizhi with action "rz_zl",
 * and posts them back with action "zlsubmit" when the right header text is tapped. The submit
 * listener is attached only after a successful load, so submitting always follows prefilling. The
 * fields are sent as "tel", "email" and "address", and a successful submit shows the server's
 * "msg" and closes the screen.
 */
package com.ws.bankgz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe 资料填写
 */
public class DataWriteActivity extends CommonActivity {
    private TextView tvRight;
    private ListView lvDataWrite;
    private EditText et_dianhua;
    private EditText et_youxiang;
    private EditText et_dizhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_write);
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        et_dianhua= (EditText) findViewById(R.id.et_dianhua);
        et_youxiang= (EditText) findViewById(R.id.et_youxiang);
        et_dizhi= (EditText) findViewById(R.id.et_dizhi);
        tvRight= (TextView) findViewById(R.id.tv_right2);
    }

    private void initData() {
        DialogUtil.showLoadingDialog(this);
        String keyArray[] = {"mod", "action", "u_token"};
        String valueArray[] = {"user_center", "rz_zl", Global.getUtoken()};

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keyArray,
                valueArray, mhandler,  new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        // Entries are read by position, not by key: entry 0 fills et_dianhua,
                        // entry 1 et_youxiang and entry 2 et_dizhi, each from its "val". The
                        // response therefore needs at least three entries.
                        final ArrayList<HashMap<String,String>> listArray = data.getDataListArray();
                        et_dianhua.setText(listArray.get(0).get("val"));
                        et_youxiang.setText(listArray.get(1).get("val"));
                        et_dizhi.setText(listArray.get(2).get("val"));
                        // If loading fails, this listener is never set and tapping the right
                        // header text does nothing.
                        tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitData();
                            }
                        });


                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        showLong(error);
                    }
                });
    }

    /**
     * Sends the fields' current text, which may differ from the loaded values after editing. On
     * success it shows the server's "msg" and finishes; on failure the screen stays open so the
     * user can retry.
     */
    public void submitData() {
        DialogUtil.showLoadingDialog(this);
        String keyArray[] = {"mod","action","u_token","email","tel","address"};
        String valueArray[] = {"user_center", "zlsubmit", Global.getUtoken(),et_youxiang.getText().toString(),et_dianhua.getText().toString(), et_dizhi.getText().toString()};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/",keyArray,valueArray, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
}
