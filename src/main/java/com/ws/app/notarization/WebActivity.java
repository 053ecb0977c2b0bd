/*
 * Shows an order's document in a WebView and collects the user's signature. After onCreate, which
 * locks landscape when "_isCrossscreen" is "1", a request posted 200 ms later fetches typeinfo for
 * the intent's orderid and type, loads the returned weburl and sets the sign button from the "ok"
 * field. The button opens PaintViewActivity with the same orientation flag. Its result code 20
 * carries a "path" that Signed sends with the sign action, and the server's msg is shown in a
 * dialog whose confirm returns result 3 and finishes.
 */
package com.ws.app.notarization;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.web.WebHelper;
import com.ws.app.base.web.CyleZoWebView;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;

/**
 * 网页查看与签字页
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebActivity extends CommonActivity implements View.OnClickListener {
    // Request code for PaintViewActivity; onActivityResult acts on its result only when this code
    // and result code 20 both match.
    private int REQUESTCODE = 6;
    private ImageView iv_right;
    private WebView mWebView;
    private String mUrl;
    private Button btn_web;

    // Default "0" keeps the default orientation; the value is forwarded to PaintViewActivity so
    // the signature pad uses the same orientation.
    private String _isCrossscreen = "0";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_notarization);

        //是否横屏
        if (getIntent().hasExtra("_isCrossscreen")) {
            _isCrossscreen = getIntent().getStringExtra("_isCrossscreen");
            // Only "1" forces landscape; any other value leaves the orientation as it is.
            if (_isCrossscreen.equals("1")){
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // inint must run before initData so that mWebView and btn_web exist when the delayed
        // request's callback uses them.
        inint();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // The request and its loading dialog run 200 ms after onCreate rather than at once, on the
        // handler referenced as mhandler.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showLoadingDialog(WebActivity.this);
                String[] keys = new String[]{"mod", "action", "orderid", "type"};
                String[] vals = new String[]{"yungz", "typeinfo", getIntent().getStringExtra("orderid"), getIntent().getStringExtra("type")};
                String url = "https://notary.example/api.php/";
                ThreadPoolUtils.getStrFromServer(url, keys, vals, mHandler, new DefaultCallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        renderView(data.getDataMap());
                        mUrl = data.getDataMapValueByKey("weburl");
                        // The client is set once the response arrives; it loads every navigated
                        // URL in the same WebView and returns true, so links stay inside this
                        // screen.
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        mWebView.loadUrl(mUrl);

                        // "ok" equal to "1" marks the document as signed and disables the button;
                        // otherwise the button stays enabled and offers signing.
                        if (data.getDataMapValueByKey("ok").equals("1")) {
                            btn_web.setText("已签字");
                            btn_web.setEnabled(false);
                        } else {
                            btn_web.setText("去签字");
                        }

                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        showLong(error);
                    }
                });
            }
        }, 200);
    }

    private void inint() {
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        mWebView = (CyleZoWebView) findViewById(R.id.webview);
        btn_web = (Button) findViewById(R.id.btn_web);
        btn_web.setOnClickListener(this);
        // JavaScript is enabled for the loaded page; on API 21 and up the compatibility
        // mixed-content mode lets an HTTPS page load some HTTP content.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebHelper.setDefaultWebviewSettings(mWebView);
        WebHelper.setAppCacheWebviewSettings(getApplicationContext(), mWebView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Clicks on iv_right are taken here and do nothing.
            case R.id.iv_right:
                break;
            case R.id.btn_web:
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, PaintViewActivity.class).putExtra("_isCrossscreen",_isCrossscreen);
                startActivityForResult(intent, REQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUESTCODE && resultCode == 20) {
            // "path" comes from PaintViewActivity and is passed unchanged as the path parameter of
            // the sign request.
            String path = intent.getStringExtra("path");
            Signed(path);
        }
    }

    public void showdialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(WebActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setInverseBackgroundForced(true);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns result 3 with the caller's "step" extra copied into "_step", then
                // finishes the screen.
                Intent intent = getIntent().putExtra("_step", getIntent().getStringExtra("step"));
                setResult(3, intent);
                finish();
            }
        });
        AlertDialog ad = dialog.create();
        ad.show();
        // Closes any loading dialog still open after the alert appears; Signed has normally closed
        // its own already.
        DialogUtil.stopDialog();
    }

    // Sends the orderid and type extras with the signature path under action sign; success shows
    // the server's msg, and failure shows the error as a toast while the screen stays open.
    private void Signed(String path) {
        DialogUtil.showLoadingDialog(WebActivity.this);
        String[] keys = new String[]{"mod", "action", "orderid", "type", "path"};
        String[] vals = new String[]{"yungz", "sign", getIntent().getStringExtra("orderid"), getIntent().getStringExtra("type"), path};
        String url = "https://notary.example/api.php/";
        ThreadPoolUtils.getStrFromServer(url, keys, vals, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                renderView(data.getDataMap());
                String msg = data.getDataMapValueByKey("msg");
                showdialog(msg);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

}
