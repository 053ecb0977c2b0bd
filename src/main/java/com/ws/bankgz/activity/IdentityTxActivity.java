/*
 * Builds a form from server data, submits what the user typed, and can launch an ID-card
 * recognition flow. inData fetches the entries for the ywid passed in the intent and adds one row
 * per entry to ll_basic; its type value chooses the row layout. Text-entry rows copy their input
 * back into dataListArray. The button then encodes those values into one string and passes it to
 * tijiao. Tapping the image row runs gotoscanid, which fetches an order id that startIdcheck hands
 * to the AuthBuilder SDK.
 */
package com.ws.bankgz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.google.gson.Gson;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.StringUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.bean.UDIDResult;

import java.util.ArrayList;
import java.util.HashMap;

public class IdentityTxActivity extends CommonActivity {
    private LinearLayout ll_basic;
    private Button btn_basic;
    private TextView tv_basic;
    /**
     * tv_basic, tv, et_basic and llview always point at the widgets of the last row inflated by
     * getView, getView1 or getView2, because each inflate overwrites them; they match an entry
     * only while that entry is being built.
     */
    private EditText et_basic;
    /**
     * Form entries from the renyuan response, read by the keys type, title, val, word, input_s and
     * name; each type-1 entry also gets a list_item key that holds its current text.
     */
    private ArrayList<HashMap<String, String>> dataListArray;
    private TextView tv;
    private LinearLayout llview;
    /**
     * Encoded submission, reset and rebuilt on every button click.
     */
    private String val="";
    private UDIDResult udidResult;
    private UDIDResult mUdidResult;
    private TextView tv_basic_s;
    private LinearLayout ll_basic_item;

    /**
     * Business id from the "ywid" extra; it stays null when the extra is absent and is sent with
     * both the form request and the submit request.
     */
    private String ywids;

    private ImageView iv_basic3;
    private TextView tv_basic_type;
    /**
     * Set only from a recognition result whose ret_code is "000000".
     */
    private String mIdNo = "";
    private String mIdName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identitytx);
        if (getIntent().hasExtra("ywid")) {
            ywids = getIntent().getStringExtra("ywid");
        }
        initViews();
        inData();


    }

    protected void initViews() {
        btn_basic = (Button) findViewById(R.id.btn_basic);
        ll_basic = ((LinearLayout) findViewById(R.id.ll_basic));
    }

    /**
     * Shows the loading dialog, requests the entries, then builds the rows in list order and sets
     * up the submit button with the response's top-level title.
     */
    private void inData() {
        DialogUtil.showLoadingDialog(this);
        String[] names = new String[]{"mod", "action", "u_token", "ywid",};
        String[] values = new String[]{"gz_newbus", "renyuan" , Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", names, values, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
               DialogUtil.stopDialog2();
                dataListArray = httpbackdata.getDataListArray();
                for (int i = 0; i < dataListArray.size(); i++) {


                    if (dataListArray.get(i).get("type").equals("1")){
                        // Type "1" is a labelled text field: getView must run before the setText
                        // calls below, because they use the widgets it has just assigned.
                        ll_basic.addView(getView());
                    tv_basic.setText(dataListArray.get(i).get("title"));

                        if (StringUtils.isEmpty(dataListArray.get(i).get("val"))) {
                     tv.setHint(dataListArray.get(i).get("word"));
                        } else {
                        et_basic.setText(dataListArray.get(i).get("val"));
                        }
                   // "0" means numeric input with a decimal point; any other value is parsed as a
                   // raw InputType flag set.
                   if (dataListArray.get(i).get("input_s").equals("0")){
                        et_basic.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }else {
                        et_basic.setInputType(Integer.parseInt(dataListArray.get(i).get("input_s")));
                    }
                         final int finalI = i;
                         // Keeps a local reference because llview is replaced when the next
                         // entry's row is inflated.
                         final View row = llview;
                        // Starts list_item at the server value, so a field the user never edits
                        // still submits its prefilled text.
                        dataListArray.get(finalI).put("list_item",dataListArray.get(i).get("val"));
                        et_basic.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // The row built for this entry, whatever rows other entries
                                // added before it.
                                if (TextUtils.isEmpty(charSequence)) {

                                    ((TextView)row.findViewById(R.id.tv)).setVisibility(View.VISIBLE);

                                } else {
                                    ((TextView)row.findViewById(R.id.tv)).setVisibility(View.GONE);

                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Keeps the entry's list_item equal to the field text, which the
                                // submit handler reads later.
                                dataListArray.get(finalI).put("list_item",editable.toString());
                            }
                        });

                    }else if(dataListArray.get(i).get("type").equals("3")){
                        // Type "3" is an image row: the image loads from the val URL and a tap
                        // starts ID recognition; getView1 hides the image view when it builds the
                        // row.
                        ll_basic.addView(getView1());
                        tv_basic_s.setText(dataListArray.get(i).get("title"));
                        ThreadPoolUtils.getImgFromServer(dataListArray.get(i).get("val"), iv_basic3);
                        iv_basic3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoscanid();
                            }
                        });
                    }else if(dataListArray.get(i).get("type").equals("4")){
                        // Type "4" adds its layout only, with no data bound and no list_item, so
                        // it is left out of the submission.
                        ll_basic.addView(getView2());
                    }





                }


                btn_basic.setText(httpbackdata.getDataMapValueByKey("title"));
                btn_basic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Greys out and disables the button; both tijiao callbacks enable it
                        // again.
                        btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                        btn_basic.setEnabled(false);
                        btn_basic.setTextColor(Color.parseColor("#bbbbbb"));
                        val="";
                        // 各项以 1_1 分隔，字段名与值以 0_0 分隔
                        for (int i = 0; i < dataListArray.size(); i++) {
                            if (dataListArray.get(i).get("type").equals("1")) {

                                // Only type-1 entries are encoded, each as "1_1" + name + "0_0" +
                                // value, e.g. a/x then b/y gives "1_1a0_0x1_1b0_0y".
                                String val1 = dataListArray.get(i).get("name") + "0_0" + dataListArray.get(i).get("list_item");
                                val=val+"1_1"+val1;
                                }


                        }
                          // Cuts the leading "1_1", so the example becomes "a0_0x1_1b0_0y"; with
                          // no type-1 entries val is "" and is sent unchanged.
                          tijiao( val.length() >= 3 ? val.substring(3,val.length()) : val);
                      }
                });


            }

            @Override
            public void loadError(String s) {

                DialogUtil.stopDialog2();
                showLong(s);
            }
        });
    }

    /**
     * Posts the encoded values under the tjrenyuan action; on success it opens the url returned by
     * the server and closes this screen, and on error it shows the message and keeps the form
     * open.
     */
    public void tijiao(String val){
        DialogUtil.showLoadingDialog(this);
        String[] names = new String[]{"mod", "action", "u_token","val","ywid",};
        String[] values = new String[]{"gz_newbus", "tjrenyuan" ,  Global.getUtoken(),val,ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", names, values, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                btn_basic.setEnabled(true);
                btn_basic.setTextColor(Color.parseColor("#ffffff"));
                DialogUtil.stopDialog2();
                // Global.parseUrlShow runs before finish, while this activity can still serve as
                // its context.
                Global.parseUrlShow(httpbackdata.getDataMapValueByKey("url"),
                        IdentityTxActivity.this);

                finish();
            }

            @Override
            public void loadError(String s) {
                btn_basic.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                btn_basic.setEnabled(true);
                btn_basic.setTextColor(Color.parseColor("#ffffff"));
                DialogUtil.stopDialog();
                showLong(s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        }

    public View getView() {
        llview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_edit1, null);
        tv_basic = (TextView) llview.findViewById(R.id.tv_basic);
        tv = (TextView) llview.findViewById(R.id.tv);
         et_basic = (EditText) llview.findViewById(R.id.et_basic);



        return llview;
    }
    public View getView1() {
        llview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_edit3, null);
        tv_basic_s = (TextView) llview.findViewById(R.id.tv_basic3);
        iv_basic3 = (ImageView) llview.findViewById(R.id.iv_basic3);
        iv_basic3.setVisibility(View.GONE);
         ll_basic_item = (LinearLayout) llview.findViewById(R.id.ll_basic_item);
        return llview;
    }
    public View getView2() {
        llview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_edit4, null);

        return llview;
    }

    /**
     * Asks the ocrface endpoint for an order id and passes it to the SDK flow; on failure it only
     * shows the error.
     */
    public void gotoscanid() {
        String[] names = new String[]{"mod", "action", "tag", "extid", "u_token",};
        String[] values = new String[]{"ocrface", "index", "renzheng", "0", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", names, values, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {

                String orderid = httpbackdata.getDataMapValueByKey("orderid");
                startIdcheck(orderid);

            }

            @Override
            public void loadError(String s) {
                showLong(s);

            }
        });
    }


    /**
     * Starts single-side ID-card recognition for the given order; the callback result is parsed as
     * JSON into UDIDResult.
     */
    private void startIdcheck(String orderid) {
        AuthBuilder authBuilder = new AuthBuilder(orderid, "YOUR_AUTHREAL_KEY", "https://app.example/YouDunCallback-personInfo.html",
                new OnResultListener() {

                    @Override
                    public void onResult(String s) {

                        Gson gson = new Gson();
                        udidResult = gson.fromJson(s, UDIDResult.class);
                        mUdidResult = udidResult;
                        // "000000" is the ret_code the code treats as success; any other code
                        // leaves mIdName and mIdNo unchanged.
                        if (mUdidResult.getRet_code().equals("000000")) {
                            mIdName = mUdidResult.getId_name();
                            mIdNo = mUdidResult.getId_no();

                            if (mIdName != null && !mIdName.equals("") && mIdNo != null && !mIdNo.equals("")) {
                                Logger.e("zzzzzzzzzzzzzzzzz","id recognized");

                            }
                        }


                    }


                });

        // Manual recognition is switched off, so the SDK runs its own recognition only.
        authBuilder.isHandOcr(false);//设置是否需要手动识别功能
        authBuilder.idSingleRecognize(this);//身份证识别

    }


}
