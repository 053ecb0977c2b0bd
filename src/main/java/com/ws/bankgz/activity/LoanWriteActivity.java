/*
 * Shows one business record, chosen by the ywid extra, as a detail screen built from the server's
 * reply, and runs the actions offered on it. Each onResume calls inData("0"). Its reply fills the
 * header, the edit link, a list whose row layout follows each item's type, and two bottom buttons
 * whose targets also come from the reply. When the reply's exid is "2", the screen waits:
 * setDialog() shows a blocking dialog, and a reused runnable calls Tjtogz() every 2000 ms until a
 * status query answers code 0 or 1. The other action methods each post one request, then finish,
 * open BusinessActivity, or reload through inData("0"); runnable, is_runing_refresh, dlgbd, exid
 * and tv_msg are the state these callbacks share.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mhandler, passed to every request, and showLong, used for toasts, are not declared here and so
 * come from CommonActivity.
 */
public class LoanWriteActivity extends CommonActivity {


    private TextView right_text,tv_top_title,tv_top_txt,tv_msg;
    private ImageView iv_left;
    private Button btn_data,btn_data_no;
    private ListView listview;
    private WsViewAdapter adapter;
    /**
     * ywids and is_sh come from the intent and stay null when the extra is absent. exid starts as
     * the detail reply's status, is overwritten by each poll's code, and is sent back in the next
     * poll. btnstatus and left_btn_show hold the "0"/"1" visibility flags of the two bottom
     * buttons.
     */
    private String ywids,is_sh,exid,btnstatus,left_btn_show;
    /**
     * True while refresh() has queued the runnable. It keeps refresh() from posting a second copy
     * of the loop.
     */
    private boolean is_runing_refresh = false;
    private Runnable runnable;
    /**
     * alertdlgbd holds the reject-reason dialog and dlgbd_s the full-screen notice. dlgbd is the
     * waiting dialog; it is set to null after a code 0 or 1 closes it, so the next wait builds a
     * new one.
     */
    private AlertDialog alertdlgbd;
    private AlertDialog dlgbd_s;
    private android.support.v7.app.AlertDialog dlgbd;
    private ArrayList<HashMap<String, String>> listArray;
    private ScrollView sc_loan;
    private LinearLayout ll_top;

    /**
     * Handles no messages. It serves only as the queue for postDelayed and removeCallbacks on the
     * runnable, bound to the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the extras are read here. The first load happens in onResume, which runs after
        // onCreate and calls inData("0").
        if (getIntent().hasExtra("ywid")){
            ywids = getIntent().getStringExtra("ywid");
        }
        if (getIntent().hasExtra("is_sh")){
            is_sh = getIntent().getStringExtra("is_sh");
        }
        setContentView(R.layout.activity_loanwrite);

        initViews();
    }

    protected void initViews() {
        sc_loan = (ScrollView) findViewById(R.id.sc_loan);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        right_text = (TextView) findViewById(R.id.tv_right);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_txt = (TextView) findViewById(R.id.tv_top_txt);
        btn_data = (Button) findViewById(R.id.btn_data);
        btn_data_no = (Button) findViewById(R.id.btn_data_no);
        listview = (ListView) findViewById(R.id.listview);
        listview.setClickable(false);
        listview.setFocusableInTouchMode(false);
        iv_left=(ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runnable exists only once a wait has started. Removing it before finish()
                // keeps a queued Tjtogz() from running after the screen is gone.
                if (runnable != null){
                    DialogUtil.stopDialog2();
                    handler.removeCallbacks(runnable);
                }
                finish();
            }
        });
        // Starts the screen at the top of the scroll view.
        sc_loan.smoothScrollTo(0, 0);
    }

    /**
     * is_edit is "0" for a normal load and "1" when the edit text is tapped; is_sh is passed
     * through unchanged. The loading dialog is skipped while the activity is finishing, because a
     * dialog cannot attach to a window that is going away.
     */
    private void inData(final String is_edit){
        if(!LoanWriteActivity.this.isFinishing()){
            DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        }

        String[] keys = new String[]{"mod","action","u_token","ywid","is_edit","is_sh"};
        String[] vals = new String[]{"gz_yw_list","detail", Global.getUtoken(),ywids,is_edit,is_sh};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                // The edit text is labelled in code, but only is_edit_show "1" makes it visible.
                right_text.setText("修改");
                // Only top_show "1" shows the header; any other value hides it.
                if (data.getDataMapValueByKey("top_show").equals("1")){
                    ll_top.setVisibility(View.VISIBLE);
                    tv_top_txt.setText(data.getDataMapValueByKey("top_txt"));
                    tv_top_title.setText(data.getDataMapValueByKey("top_title"));
                }else{
                    ll_top.setVisibility(View.GONE);
                }

                if (data.getDataMapValueByKey("is_edit_show").equals("1")){
                    right_text.setVisibility(View.VISIBLE);
                }else{
                    right_text.setVisibility(View.GONE);
                }
                // exid "2" means the submission is still pending. The callback then queries at
                // once with Tjtogz(), has refresh() queue the next query 2000 ms later, and makes
                // sure the waiting dialog exists. Any other value stops a loop that is running.
                exid = data.getDataMapValueByKey("exid");
                if (exid.equals("2")){
                    Tjtogz();
                    refresh();
                    if (dlgbd == null){
                        setDialog();
                    }
                }else{
                    // The flag is cleared together with the callback, so a later "2" can start the
                    // loop again.
                    if (is_runing_refresh&&runnable!=null){
                        DialogUtil.stopDialog2();
                        handler.removeCallbacks(runnable);
                        is_runing_refresh = false;
                    }
                }
                right_text.setTextColor(Color.parseColor("#333333"));
                right_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap reloads the same record with is_edit "1". The edit mode is then
                        // chosen by the server's reply.
                        inData("1");
                    }
                });
                renderView(data.getDataMap());
                listArray = data.getDataListArray();
                // Each reply builds a new adapter over its own list. Row layout by type: "1" uses
                // item_title_s, "2" uses item_lonwrite, "3" uses item_data_type_s, and any other
                // value falls back to item_title_s.
                LoanWriteActivity.this.adapter = new WsViewAdapter(LoanWriteActivity.this, listArray, new WsViewAdapter.IWsViewGetLayoutId() {
                    @Override
                    public int getLayoutId(HashMap<String, String> item, int postion) {
                        return item.get("type").equals("1") ? R.layout.item_title_s :
                                item.get("type").equals("2") ? R.layout.item_lonwrite :
                                        item.get("type").equals("3") ? R.layout.item_data_type_s :
                                                R.layout.item_title_s;
                    }
                });
                LoanWriteActivity.this.listview.setAdapter(LoanWriteActivity.this.adapter);
                btn_data.setText(data.getDataMapValueByKey("btn_n"));
                btnstatus = data.getDataMapValueByKey("btn_show");
                left_btn_show = data.getDataMapValueByKey("left_btn_show");
                btn_data_no.setText(data.getDataMapValueByKey("left_btn"));
                // Only "0" and "1" are handled. Any other value leaves the button's visibility and
                // style as the previous reply set them.
                if ("0".equals(left_btn_show)) {//不显示
                    btn_data_no.setVisibility(View.GONE);
                } else if ("1".equals(left_btn_show)) {//显示
                    btn_data_no.setVisibility(View.VISIBLE);
                    btn_data_no.setBackgroundDrawable(LoanWriteActivity.this.getResources().getDrawable(R.drawable.shape_login_btn4));
                    btn_data_no.setEnabled(true);
                    btn_data_no.setTextColor(Color.parseColor("#e60413"));
                }
                // The main button is restyled and enabled here, which undoes the grey disabled
                // look set when a submission is confirmed.
                if ("0".equals(btnstatus)) {//不显示
                    btn_data.setVisibility(View.GONE);
                } else if ("1".equals(btnstatus)) {//显示
                    btn_data.setVisibility(View.VISIBLE);
                    btn_data.setBackgroundDrawable(LoanWriteActivity.this.getResources().getDrawable(R.drawable.shape_login_btn2));
                    btn_data.setEnabled(true);
                    btn_data.setTextColor(Color.parseColor("#ffffff"));
                }

                // Both listeners capture this reply's data. Each reply replaces them, so a tap
                // always opens the link from the latest load.
                btn_data.setOnClickListener(new View.OnClickListener() {//点击事件
                    @Override
                    public void onClick(View v) {
                        Global.parseUrlShow(data.getDataMapValueByKey("btn_link"),LoanWriteActivity.this);
                    }
                });
                btn_data_no.setOnClickListener(new View.OnClickListener() {//点击事件
                    @Override
                    public void onClick(View v) {
                        Global.parseUrlShow(data.getDataMapValueByKey("left_btn_link"),LoanWriteActivity.this);
                    }
                });
            }

            @Override
            public void loadError(String error) {
                // On failure the old content stays on screen and only the error is shown.
                DialogUtil.stopDialog2();
                LoanWriteActivity.this.showLong(error);
            }
        });
    }
    //取消业务
    public void qxyw(final HashMap<String,String> args){
        // Only the confirm button sends the cancel request; the cancel button just closes the
        // prompt.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要取消吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qxyw_s();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * On success the screen closes. On error it stays open with the message shown.
     */
    private void qxyw_s(){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid"};
        String[] vals = new String[]{"gz_yw_list","qxyw",Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
    /**
     * The reason dialog is built anew on every call. An empty reason shows a toast and keeps the
     * dialog open. A non-empty one is sent and the dialog closes at once, before the reply
     * arrives.
     */
    public void shfail(HashMap<String,String> data){
        alertdlgbd = new AlertDialog.Builder(this).create();
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(
                R.layout.dialog_shfail, null);
        final EditText  editText = (EditText) view.findViewById(R.id.editText);
        TextView tv_dissm=(TextView)view.findViewById(R.id.tv_dissm);
        TextView tv_next=(TextView)view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mark = editText.getText().toString();
                if (mark.equals("")||mark==null){
                    showLong("不能为空！");
                }else{
                    shfail_s(mark);
                    alertdlgbd.dismiss();
                }

            }
        });
        tv_dissm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdlgbd.dismiss();
            }
        });
        alertdlgbd.setView(view);
        alertdlgbd.show();
    }
    /**
     * The entered text is sent as mark. The screen closes only when the request succeeds.
     */
    private void shfail_s(String mark){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid","mark"};
        String[] vals = new String[]{"gz_yw_list","shfail",Global.getUtoken(),ywids,mark};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                finish();

            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
    /**
     * On success the server's msg is shown, BusinessActivity is opened and this screen closes. On
     * error the screen stays.
     */
    public void tjtousers(final HashMap<String,String> args){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid"};
        String[] vals = new String[]{"gz_yw_list","tjtousers",Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                showLong(data.getDataMapValueByKey("msg"));
                Intent intent = new Intent(LoanWriteActivity.this, BusinessActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });

    }
    /**
     * This sends tjtoadmin under mod gz_yw_list, while the status poll in Tjtogz() sends tjtoadmin
     * under mod Tjtogz.
     */
    public void tjtoadmin(HashMap<String,String> args){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid"};
        String[] vals = new String[]{"gz_yw_list","tjtoadmin",Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                showLong(data.getDataMapValueByKey("msg"));
                Intent intent = new Intent(LoanWriteActivity.this, BusinessActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });

    }
    /**
     * Unlike the submit actions, success stays on this screen and reloads it through inData("0").
     */
    public void activity_s(HashMap<String,String> args){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid"};
        String[] vals = new String[]{"gz_yw_list","activity",Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                showLong(data.getDataMapValueByKey("msg"));
                inData("0");
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
    /**
     * Success reloads the detail. If that reply reports exid "2", inData starts the wait, which
     * chains this submission into the polling loop.
     */
    public void tjtogz(HashMap<String,String> args){
        DialogUtil.showLoadingDialog(LoanWriteActivity.this);
        String[] keys = new String[]{"mod","action","u_token","ywid"};
        String[] vals = new String[]{"gz_yw_list","tjtogz",Global.getUtoken(),ywids};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog2();
                showLong(data.getDataMapValueByKey("msg"));
                inData("0");

            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
    /**
     * This asks for confirmation. Confirming runs one status query at once and greys out and
     * disables the main button; it is enabled again when a poll answers code 0 or 1, or when a
     * later detail reply has btn_show "1".
     */
    public void Tjtogz(final HashMap<String,String> args){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("信息提交后不可修改，是否确认提交？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tjtogz();
                        // Clearing the flag lets the refresh() in a code "2" reply queue the
                        // runnable, even if an earlier stop left the flag unset.
                        is_runing_refresh = false;
                        btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sign_agreement1));
                        btn_data.setEnabled(false);
                        btn_data.setTextColor(Color.parseColor("#bbbbbb"));

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    // 查询提交状态：code 为 0 或 1 时结束等待，为 2 时继续轮询
    public void Tjtogz(){
        // The dialog is built before the query, so tv_msg points at its text view by the time a
        // code "2" reply writes to it.
        if (dlgbd == null){
            setDialog();
        }
            // The first poll sends the exid from the detail reply, "2". Each later poll sends the
            // code from the previous reply.
            String[] keys = new String[]{"mod","action","u_token","ywid","exid"};
            String[] vals = new String[]{"Tjtogz", "tjtoadmin", Global.getUtoken(), ywids, exid};
            ThreadPoolUtils.getStrFromServer("https://app.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
                @Override
                public void loadSuccess(final Httpbackdata data) {
                    // exid is updated before branching. A code outside 0 to 2 changes only exid,
                    // and a loop already queued keeps posting, since the runnable re-posts itself.
                    exid = data.getDataMapValueByKey("code");
                    if (data.getDataMapValueByKey("code").equals("1") || data.getDataMapValueByKey("code").equals("0")) {
                        if (is_runing_refresh&&runnable!=null){
                            DialogUtil.stopDialog2();
                            handler.removeCallbacks(runnable);
                            // A later code "2" lets refresh() schedule the loop again.
                            is_runing_refresh = false;
                        }
                        // Nulling dlgbd after dismissing makes the next setDialog() build a fresh
                        // dialog. The null checks before setDialog() rely on this. A reply to an
                        // earlier poll may come after that and finds it null.
                        if (dlgbd != null && dlgbd.isShowing()) {
                            dlgbd.dismiss();
                            dlgbd = null;
                        }

                        // This restores the enabled look that confirming a submission greyed out.
                        btn_data.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_btn2));
                        btn_data.setEnabled(true);
                        btn_data.setTextColor(Color.parseColor("#ffffff"));
                        // The screen reloads after the wait ends. If the new detail still reports
                        // exid "2", inData starts the wait again.
                        inData("0");
                        showLong(data.getDataMapValueByKey("msg"));
                    }else if (data.getDataMapValueByKey("code").equals("2")) {
                        if (dlgbd == null){
                            setDialog();
                        }
                        tv_msg.setText(data.getDataMapValueByKey("msg"));
                        refresh();
                    }
                }
                // A failed poll shows the error but leaves the dialog and the queued loop alone,
                // so the next run tries again.
                @Override
                public void loadError(String error) {
                    showLong(error);
                }
            });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first start and on every return from a screen opened through the button
        // links. It can therefore restart the wait whenever the detail reports exid "2".
        inData("0");
    }
    /**
     * Polling loop. The single runnable is created once and reused, so removeCallbacks(runnable)
     * elsewhere always targets the same instance. Each run calls Tjtogz() and then re-posts itself
     * 2000 ms later. The is_runing_refresh flag lets only the first refresh() call after a stop
     * schedule it, so repeated code "2" replies do not stack extra loops.
     */
    private void refresh(){
        // Logs the flag on each call.
        Logger.e("http>>>>>",is_runing_refresh+"");
        if (runnable == null){
            runnable = new Runnable() {
                @Override
                public void run() {
                    Tjtogz();
                    // The runnable re-posts itself right after sending a query, without waiting
                    // for the reply. Queries therefore go out every 2000 ms, and slow replies can
                    // overlap.
                    handler.postDelayed(runnable,2000);
                }
            };
        }
        if (!is_runing_refresh){
            Logger.e("http>>>>>","222222222222");
            // The first post is also delayed 2000 ms. The immediate query comes from the caller,
            // as in inData.
            handler.postDelayed(runnable,2000);
            is_runing_refresh = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops a running loop before finish(). It returns false once the activity is already
        // finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (is_runing_refresh&&runnable!=null){
                DialogUtil.stopDialog2();
                handler.removeCallbacks(runnable);
            }
            finish();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Stretches a full-screen dialog to the display size. It rebinds tv_msg to its own text view,
     * so code "2" messages go here until setDialog() runs again.
     */
    public void setDialog_s(){//full dialog
        dlgbd_s = new AlertDialog.Builder(this, R.style.Dialog_Fullscreen).create();
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(
                R.layout.dialog_ts, null);
        tv_msg = (TextView)view.findViewById(R.id.tv_msg_s);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        // The window attributes are set before setView and show, so the dialog opens at full size.
        android.view.WindowManager.LayoutParams p = dlgbd_s.getWindow().getAttributes(); //获取对话框当前的参数值
        p.height = d.getHeight(); //高度设置为屏幕高度
        p.width = d.getWidth(); //宽度设置为屏幕宽度
        dlgbd_s.getWindow().setAttributes(p); //设置生效
        dlgbd_s.setView(view);
        dlgbd_s.show();
    }
    /**
     * Builds the transparent waiting dialog and rebinds tv_msg to its message view, which the code
     * "2" branch of Tjtogz() writes to.
     */
    public void setDialog(){
        LayoutInflater.from(this);
        final View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_tjgz, null);
        dlgbd = new android.support.v7.app.AlertDialog.Builder(
                this, R.style.transparentFrameWindowStyle).create();
        dlgbd.setView(view1);
        tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
        ImageView spaceshipImage = (ImageView) view1.findViewById(R.id.img);
        // The rotating image serves as the busy indicator for as long as the dialog stays up.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        dlgbd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The repeat-count check acts only on the first back press. Closing the waiting
                // dialog this way also finishes the activity and stops the polling.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    handler.removeCallbacks(runnable);
                    finish();
                    dlgbd.dismiss();
                }
                return false;
            }
        });
        // Touches outside are ignored, so the dialog stays until a code 0 or 1 closes it or the
        // back key triggers the key listener above.
        dlgbd.setCancelable(true);
        dlgbd.setCanceledOnTouchOutside(false);
        dlgbd.show();
    }
}
