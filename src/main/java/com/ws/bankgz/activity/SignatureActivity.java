/*
 * Shows an agreement page in a WebView and collects the user's handwritten signature for it. On
 * each onResume, after a 200 ms delay, it fetches the agreement identified by sqlist_id. From the
 * reply it loads link_url, labels and enables or disables the sign button, and wires a
 * confirmation prompt. Confirming opens PaintViewActivity for a result. A reply with code 20
 * carries "path" and "pre" extras, which are uploaded together with sqlist_id, and a success
 * dialog then closes the page. Because loading hangs off onResume, returning from the drawing
 * screen fetches the agreement again.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.web.WebHelper;
import com.ws.app.base.web.CyleZoWebView;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.notarization.PaintViewActivity;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

public class SignatureActivity extends CommonActivity {


    private TextView btn_signature,tv_center;

    /**
     * Links the startActivityForResult call to the check in onActivityResult.
     */
    private int REQUESTCODE = 1;
    /**
     * Bound to R.id.wb_xiangqing in initView and used for the agreement page.
     */
    private WebView mWebView;
    private String mUrl,title;
    
    private WebView wb_xiangqing;
    private String sqlist_id;
    /**
     * Defaults to "0"; it is forwarded unchanged to PaintViewActivity, so the drawing screen gets
     * the same orientation flag.
     */
    private String _isCrossscreen = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        // Only "1" forces landscape; any other value keeps the default orientation.
        if (getIntent().hasExtra("_isCrossscreen")) {
            _isCrossscreen = getIntent().getStringExtra("_isCrossscreen");
            if (_isCrossscreen.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            }
        }
    }


    @Override
    protected void initView() {
        super.initView();
        // sqlist_id identifies the agreement in both the detail request and the signature upload.
        sqlist_id=getIntent().getStringExtra("sqlist_id");
        btn_signature = (TextView) findViewById(R.id.btn_signature);
        tv_center = (TextView) findViewById(R.id.tv_center);
        if (getIntent().hasExtra("title")) {
            tv_center .setText(getIntent().getStringExtra("title"));
        }
        mWebView = (CyleZoWebView) findViewById(R.id.wb_xiangqing);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebHelper.setDefaultWebviewSettings(mWebView);
        WebHelper.setAppCacheWebviewSettings(getApplicationContext(), mWebView);
        mWebView.getSettings().setSupportZoom(true); //支持缩放(适配)
        mWebView.getSettings().setBuiltInZoomControls(true);//启用手势缩放
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebView.getSettings().setDisplayZoomControls(false);//隐藏缩放控件
        mWebView.setInitialScale(100);//初始缩放100%


    }


    private void initData() {
        // The request runs 200 ms later through mhandler, so every onResume schedules one fresh
        // load.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showLoadingDialog(SignatureActivity.this);
                //协议详情
                String[] keys = new String[]{"mod", "action", "u_token", "id"};
                String[] vals = new String[]{"mysqlist", "getQzOfLookXy", Global.getUtoken(), sqlist_id};
                ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        mUrl = data.getDataMapValueByKey("link_url");
                        //设置加载的地址
                        mWebView.setWebViewClient(new WebViewClient() {
                            // Loading the link here and returning true keeps navigation inside
                            // this WebView instead of handing it to another app.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                //使用WebView加载显示url
                                view.loadUrl(url);
                                //返回true
                                return true;
                            }
                        });

                        //调用loadUrl方法为WebView加载页面
                        mWebView.loadUrl(mUrl);

                    // The label comes from "sq_sub"; "is_click" of "0" disables and "1" enables
                    // the button, and any other value leaves the state from the previous load.
                    btn_signature.setText(data.getDataMapValueByKey("sq_sub"));
                    String is_click = data.getDataMapValueByKey("is_click");
                    if("0".equals(is_click)){
                        btn_signature.setEnabled(false);
                    }else  if("1".equals(is_click)){
                        btn_signature.setEnabled(true);
                    }

                        // Each load replaces the listener, so the prompt text ("ts") always comes
                        // from the latest reply.
                        btn_signature.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(SignatureActivity.this)
                                        .setTitle("提示")
                                        .setMessage(data.getDataMapValueByKey("ts"))
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The orientation flag is passed along so the
                                                // drawing screen matches this one.
                                                Intent intent = new Intent(SignatureActivity.this, PaintViewActivity.class)
                                                        .putExtra("_isCrossscreen",_isCrossscreen);
                                                startActivityForResult(intent, REQUESTCODE);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        });
                    }

                    @Override
                    public void loadError(String text) {
                        DialogUtil.stopDialog();
                        Toast.makeText(SignatureActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 200);
    }



    private void getWebView(String mUrl) {
        WebSettings webSettings = this.wb_xiangqing.getSettings();
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setBuiltInZoomControls(true);//启用缩放控件
        webSettings.setDisplayZoomControls(false);//隐藏缩放控件
        webSettings.setSupportZoom(true); //启用支持缩放
        webSettings.setLoadWithOverviewMode(true);//加了可以自适应左右滑动
        wb_xiangqing.setHorizontalScrollBarEnabled(false);
        wb_xiangqing.setVerticalScrollBarEnabled(false);
        wb_xiangqing.setWebViewClient(new WebViewClient());
        wb_xiangqing.loadUrl(mUrl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 for this request triggers an upload; the path and pre extras are
        // sent on unchanged.
        if (requestCode == REQUESTCODE && resultCode == 20) {
            String path = data.getStringExtra("path");
            String pre = data.getStringExtra("pre");
            uploadPictures(path, pre);
        }
    }

    private void uploadPictures(String path, String pre) {
        DialogUtil.showLoadingDialog(this);
        //签字提交
        String[] key = new String[]{"mod", "action", "u_token", "id", "path", "pre"};
        // The upload sends the agreement id with the returned path and pre under action
        // "SqlistOfSq".
        String[] values = new String[]{"mysqlist", "SqlistOfSq", Global.getUtoken(), sqlist_id, path, pre};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", key, values, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                mhandler.sendEmptyMessage(1);
                showdialog();
            }

            @Override
            public void loadError(String text) {
                DialogUtil.stopDialog();
                showLong(text);
            }
        });
    }


    /**
     * The dialog can't be cancelled; its OK button or a first, non-repeated back press closes the
     * page.
     */
    public void showdialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("签字成功");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    //按下的如果是BACK，同时没有重复
                    finish();
                }
                // Returning false leaves the key event unconsumed after finish has been requested.
                return false;

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the agreement and button state each time
        // the page comes back into view.
        initData();
    }
}
