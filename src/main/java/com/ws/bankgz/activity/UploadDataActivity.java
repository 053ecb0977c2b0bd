/*
 * Lets the user pick images from an album or shoot them with the camera, shows them in a grid, and
 * uploads them one at a time to the server, where each stored path is attached to the current
 * business record. Each resume runs initData, which loads the record's title, text, button labels
 * and already-attached list, then shows or hides the controls. An upload runs as a chain:
 * tv_upload starts SendListener, the upload response comes back through mhandler into
 * onLoadStrSuccess, tijiao registers the returned "paths", and on success tijiao calls
 * SendListener again until every image is sent. The selection lives in the static
 * Bimp.tempSelectBitmap list, which the album, gallery and camera paths also read or fill. The
 * ywid and id are stored through Global.getSpGlobalUtil() and every request reads them back from
 * there. isUploading blocks taps while a chain runs.
 */
package com.ws.bankgz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.app.utils.editor.Bimp;
import com.ws.app.utils.editor.ImageItem;
import com.ws.app.utils.editor.PublicWay;
import com.ws.app.utils.editor.Res;
import com.ws.bankgz.R;
import com.ws.bankgz.photograph.activity.AlbumActivity;
import com.ws.bankgz.photograph.activity.GVActivity;
import com.ws.bankgz.photograph.activity.GalleryActivity;
import com.ws.bankgz.utils.Encryption;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传数据页面
 *
 */
public class UploadDataActivity extends CommonActivity {
    /**
     * Grid of the local selection, one cell per entry in Bimp.tempSelectBitmap plus an add tile.
     * SendListener finds the cell being uploaded here by child index.
     */
    private GridView noScrollgridview;
    private GridAdapter adapter;
    /**
     * A second inflation of the layout, separate from the one set as content view. It is only used
     * as the anchor for pop.showAtLocation.
     */
    private View parentView;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    public static Bitmap bimap;
    private String id;

    private TextView tv_upload, tv_xiugai, tv_sc, but_togz, tv_title, tv_other;
    /**
     * Adapter for gv_view over the server's attachment list. A new one replaces it on every
     * successful initData.
     */
    private WsViewAdapter gvadapter;
    private GridView gv_view;


    /**
     * iv and iv_t point at the spinner and overlay of the cell now uploading. SendListener sets
     * them and tijiao's success callback hides them.
     */
    private ImageView iv;
    private ImageView iv_t;

    private LinearLayout ll_qita;
    private LinearLayout ll_tijiao;

    private TextView sc_et;

    /**
     * Request code passed to startActivityForResult in photo and matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;

    private Runnable runnable;

    private TextView tv_word;

    private TextView tv_tianjia;
    /**
     * Target file for the camera. photo() recomputes it with a fresh millisecond timestamp before
     * each capture, so onActivityResult reads the newest shot.
     */
    private String mFilePath = Environment.getExternalStorageDirectory().getPath()
            + "/"
            + String.valueOf(System.currentTimeMillis())
            + ".jpg";
    private AlertDialog alertdlgbd;
    private TextView right_text;

    private boolean isUploading = false;

    private boolean end = false;

    /**
     * Position in Bimp.tempSelectBitmap of the image being uploaded. Only tijiao advances it;
     * initData resets it to 0 when no chain is running.
     */
    private int uploadIndex = 0;

    /**
     * Selection size captured at each SendListener call; tijiao compares uploadIndex with it to
     * decide between sending the next image and finishing.
     */
    private int imgsize = 0;

    private String ywid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_selectimg, null);
        setContentView(R.layout.activity_selectimg);
        // Without a "ywid" extra, the value stored earlier stays in place, and every request on
        // this screen sends that one.
        if (getIntent().hasExtra("ywid")) {
            ywid = getIntent().getStringExtra("ywid");
            Global.getSpGlobalUtil().setUpdataYwid(ywid);
        }

        Encryption.verifyStoragePermissions(this);

        // A missing "id" is stored as an empty string, so an id kept from an earlier screen is not
        // sent with this screen's requests.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
            Global.getSpGlobalUtil().setUpdataid(id);
        } else {
            Global.getSpGlobalUtil().setUpdataid("");
        }

        // After this check and the next one, the shared selection is always empty when the views
        // are built, with or without the "stt" extra.
        if (!getIntent().hasExtra("stt") && Bimp.tempSelectBitmap.size() != 0)
        {
            Bimp.tempSelectBitmap.clear();
        }

        if (Bimp.tempSelectBitmap.size() != 0)
        {
            Bimp.tempSelectBitmap.clear();
        }

        // initViews binds the buttons and text views. Init builds the popup and the grids. Both
        // must finish before onResume, because initData's callback writes into these views.
        initViews();


        Init();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example from the album or gallery. tv_upload's
        // visibility depends on the current selection size, so it has to be recomputed each time.
        initData();
    }

    private void initViews() {
        sc_et = (TextView) findViewById(R.id.sc_et);

        ll_qita = (LinearLayout) findViewById(R.id.ll_qita);

        ll_tijiao = (LinearLayout) findViewById(R.id.ll_tijiao);

        tv_upload = (TextView) findViewById(R.id.tv_upload);
        //修改
        tv_xiugai = (TextView) findViewById(R.id.tv_xiugai);
        //删除
        tv_sc = (TextView) findViewById(R.id.tv_sc);
        //修改
        tv_xiugai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefills the edit dialog with the current text. The "zxb" marker tells
                // zjfujianadd to leave the field empty.
                if (!sc_et.getText().toString().isEmpty()) {
                    zjfujianadd(sc_et.getText().toString());
                } else {
                    zjfujianadd("zxb");
                }

            }
        });

        but_togz = (TextView) findViewById(R.id.but_togz);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_other = (TextView) findViewById(R.id.tv_other);

        tv_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isUploading keeps a second upload chain from starting while one is running.
                if (!isUploading) {
                    // This loading dialog stays open for the whole chain. tijiao closes it on the
                    // last image, and either error path closes it on failure.
                    DialogUtil.showLoadingDialog2(UploadDataActivity.this);
                    SendListener();
                } else {
                    showLong("图片正在上传，请稍后");
                }

            }
        });

        but_togz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isUploading) {
                    // With nothing selected it submits at once. Otherwise a confirmation dialog
                    // comes first, because the selected images have not been uploaded yet.
                    if (Bimp.tempSelectBitmap.size() == 0) {
                        upzjfujian();
                    } else {
                        //去下一个有图片未保存确认是否上传
                        new AlertDialog.Builder(UploadDataActivity.this)
                                .setTitle("提示")
                                .setMessage("您还有图片未保存，确定要提交吗？")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                upzjfujian();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();

                                            }
                                        }).show();
                    }
                } else {
                    showLong("图片正在上传，请稍后");
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call and keeps it in alertdlgbd so the inner listeners can
     * dismiss it. Non-empty text goes to zjfujian and closes the dialog. Empty text shows a
     * message and leaves the dialog open.
     */
    public void zjfujianadd(String st) {
        alertdlgbd = new AlertDialog.Builder(UploadDataActivity.this).create();
        LayoutInflater factory = LayoutInflater.from(UploadDataActivity.this);
        View textEntryView = factory.inflate(
                R.layout.dialog_add, null);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.editText);

        if (!st.equals("zxb")) {
            editText.setText(st);
        }

        TextView tv_dissm = (TextView) textEntryView.findViewById(R.id.tv_dissm);
        TextView tv_next = (TextView) textEntryView.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mark = editText.getText().toString();
                // An empty mark keeps the dialog open, so the user can correct the text without
                // reopening it.
                if (mark.equals("") || mark == null) {
                    showLong("不能为空！");
                } else {
                    zjfujian(mark);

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
        alertdlgbd.setView(textEntryView);
        alertdlgbd.show();

    }


    /**
     * Builds the bottom popup with camera, album and cancel actions, then sets up both grids.
     * Every path that closes the popup also clears ll_popup's slide-in animation, so the next
     * opening animates from the start.
     */
    public void Init() {

        pop = new PopupWindow(UploadDataActivity.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's backdrop closes it the same way the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The album opens as a separate activity. When the user comes back, onRestart and
                // onResume refresh the grid and the server data.
                Intent intent = new Intent(UploadDataActivity.this,
                        AlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        tv_word = (TextView) findViewById(R.id.tv_word);

        gv_view = (GridView) findViewById(R.id.gv_view);

        gv_view.setSelector(new ColorDrawable(Color.TRANSPARENT));

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);

        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // update() notifies through the outer adapter field, so that field must be assigned before
        // update is called.
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // getCount adds one cell after the images, so position == size is the add tile and
                // opens the popup. Any other position opens GalleryActivity at that image index.
                // With the selection full, getCount shows no add tile, so every tap opens the
                // gallery.
                if (!isUploading) {
                    if (position == Bimp.tempSelectBitmap.size()) {
                        ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                UploadDataActivity.this, R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    } else {
                        Intent intent = new Intent(UploadDataActivity.this,
                                GalleryActivity.class);
                        intent.putExtra("position", "1");
                        intent.putExtra("ID", position);
                        startActivity(intent);

                    }
                } else {
                    showLong("图片正在上传，请稍后");
                }
            }
        });


    }

    private void initData() {

        // keys and vals are matched by index, so both arrays must keep the same length and order.
        String[] keys = {"mod", "action", "u_token", "ywid", "id"};
        String[] vals = new String[]{"zjfujian", "create", Global.getUtoken(), Global.getSpGlobalUtil().getUpdataYwid(), Global.getSpGlobalUtil().getUpdataid()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {

                tv_title.setText(data.getDataMapValueByKey("title"));

                // An empty "val" shows the server's "word" as a hint. Otherwise the stored value
                // fills the field.
                if (data.getDataMapValueByKey("val").isEmpty()) {
                    sc_et.setHint(data.getDataMapValueByKey("word"));
                } else {
                    sc_et.setText(data.getDataMapValueByKey("val"));
                }

                // "but_togzshow" controls both tv_xiugai and but_togz, but but_togz also needs a
                // non-empty list. For example, "1" with an empty list shows tv_xiugai and hides
                // but_togz.
                if (data.getDataMapValueByKey("but_togzshow").equals("1")) {
                    tv_xiugai.setVisibility(View.VISIBLE);
                } else {
                    tv_xiugai.setVisibility(View.GONE);
                }

                if (data.getDataListArray().size() == 0) {
                    but_togz.setVisibility(View.GONE);
                } else if (data.getDataMapValueByKey("but_togzshow").equals("1")) {
                    but_togz.setVisibility(View.VISIBLE);
                    but_togz.setText(data.getDataMapValueByKey("but_togz"));
                } else {
                    but_togz.setVisibility(View.GONE);
                }


                if (data.getDataListArray().size() == 0) {
                    gv_view.setVisibility(View.GONE);
                } else {
                    gv_view.setVisibility(View.VISIBLE);
                }

                // tv_upload appears only when there is a local selection and "but_tjshow" is "1".
                // The label then comes from "but_tj".
                if (Bimp.tempSelectBitmap.size() == 0) {
                    tv_upload.setVisibility(View.GONE);
                } else if (data.getDataMapValueByKey("but_tjshow").equals("1")) {
                    tv_upload.setVisibility(View.VISIBLE);
                    tv_upload.setText(data.getDataMapValueByKey("but_tj"));
                } else {
                    tv_upload.setVisibility(View.GONE);
                }


                // Notifies the previous adapter before it is replaced below.
                if (gvadapter != null) {
                    gvadapter.notifyDataSetChanged();
                }

                // A fresh load restarts the upload index, unless an upload chain is still running.
                if (!isUploading) {
                    uploadIndex = 0;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // "but_tjshow" of "0" hides both. Any other value shows ll_qita, and tv_other
                // appears only when the list is non-empty.
                if (data.getDataMapValueByKey("but_tjshow").equals("0")) {
                    ll_qita.setVisibility(View.GONE);
                    tv_other.setVisibility(View.GONE);
                } else if (data.getDataListArray().size() != 0) {
                    ll_qita.setVisibility(View.VISIBLE);
                    tv_other.setVisibility(View.VISIBLE);
                } else {
                    ll_qita.setVisibility(View.VISIBLE);
                    tv_other.setVisibility(View.GONE);
                }


                // The click listener keeps this response's data. GVActivity receives the full
                // list, the tapped index as a string, "up_s" set to "1", and this response's
                // "but_tjshow".
                gvadapter = new WsViewAdapter(UploadDataActivity.this, R.layout.item_gv, data.getDataListArray());
                gv_view.setAdapter(gvadapter);
                gv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(UploadDataActivity.this, GVActivity.class);
                        intent.putExtra("arrayList", data.getDataListArray());
                        intent.putExtra("position", "" + i);
                        intent.putExtra("up_s", "1");
                        intent.putExtra("but_tjshow", data.getDataMapValueByKey("but_tjshow"));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });

    }


    /**
     * Uploads only the image at index uploadIndex. tijiao calls back here after the server confirms
     * each image, so the selected images go up strictly one after another. isUploading stays true
     * for the whole chain.
     */
    public void SendListener() {
        // Snapshot of how many images the chain must send; tijiao stops once uploadIndex reaches
        // this count.
        imgsize = Bimp.tempSelectBitmap.size();

        // With an empty selection it only shows a message and closes the loading dialog.
        // isUploading is left unchanged.
        if (Bimp.tempSelectBitmap.size() == 0) {
            showLong("请选择图片");
            DialogUtil.closeDialog();
        } else {

            // The whole list is rebuilt on every call, but only files[uploadIndex] is sent.
            File[] files = new File[Bimp.tempSelectBitmap.size()];
            // Each selected entry becomes a File from its stored image path, in selection order.
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                files[i] = new File(Bimp.tempSelectBitmap.get(i)
                        .getImagePath());
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("mod", "upload");
            params.put("action", "index");
            params.put("ywid", Global.getSpGlobalUtil().getUpdataYwid());
            params.put("u_token", Global.getUtoken());
            params.put("t", "fujian");

            // The grid child at index uploadIndex shows the spinner and translucent overlay for the
            // image now uploading. tijiao hides them again once that image is confirmed.
            LinearLayout layout = (LinearLayout) noScrollgridview.getChildAt(uploadIndex);
            iv = (ImageView) layout.findViewById(R.id.up_xuanzhuan);
            iv_t = (ImageView) layout.findViewById(R.id.iv_touming);
            iv.setVisibility(View.VISIBLE);
            iv_t.setVisibility(View.VISIBLE);
            Animation roate = AnimationUtils.loadAnimation(UploadDataActivity.this, R.anim.heihei);
            iv.startAnimation(roate);
            // isUploading is set before the request goes out, so taps during the request are
            // refused.
            isUploading = true;
            // The response comes back through mhandler, and onLoadStrSuccess passes its "paths"
            // value to tijiao.
            ThreadPoolUtils.uploadImg(files[uploadIndex], 1, mhandler, params, "picture");
        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;
        private View view;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            adapter.notifyDataSetChanged();
        }

        /**
         * PublicWay.getNum() is the selection limit. If the limit were 9, 3 images would give 4
         * cells (the images plus the add tile), and 9 images would give exactly 9 cells with no
         * add tile.
         */
        public int getCount() {
            return (Bimp.tempSelectBitmap.size() == PublicWay.getNum()) ? PublicWay.getNum()
                    : (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * GridView Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.up_xuanzhuan = (ImageView) convertView
                        .findViewById(R.id.up_xuanzhuan);
                holder.iv_touming = (ImageView) convertView
                        .findViewById(R.id.iv_touming);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell just past the last image is the add tile. It shows the add icon, with the
            // spinner and overlay hidden.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                holder.up_xuanzhuan.setVisibility(View.GONE);
                holder.iv_touming.setVisibility(View.GONE);
            } else {

                // Every image cell gets the translucent overlay when it is bound.
                holder.iv_touming.setVisibility(View.VISIBLE);
                try {
                    holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.7f, 0.7f);
                    holder.image.setImageBitmap(Bitmap.createBitmap(Bimp.tempSelectBitmap.get(position).getBitmap(),
                            0, 0, Bimp.tempSelectBitmap.get(position).getBitmap().getWidth(),
                            Bimp.tempSelectBitmap.get(position).getBitmap().getHeight(), matrix, false));
                }
            }

            return convertView;
        }

        public class ViewHolder {

            ImageView up_xuanzhuan;

            ImageView iv_touming;

            ImageView image;
        }


        /**
         * A message with what 1 redraws the grid; other codes are ignored.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public void loading() {
            new Thread(runnable).start();
            if (runnable == null) {
                // The runnable counts Bimp.max up to the selection size and sends a redraw message
                // on each step, plus one at the end. For example, with max 1 and 3 images it sets
                // max to 2 and then 3, so it sends 3 messages.
                runnable = new Runnable() {
                    public void run() {
                        while (true) {
                            if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                break;
                            } else {
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }
                    }
                };
            }

        }


    }


    /**
     * Refreshes the grid before the activity returns to the foreground, so images added in another
     * activity appear at once.
     */
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    public void photo() {

        // A new timestamped name for each capture, so a new shot never reuses an earlier file.
        mFilePath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + String.valueOf(System.currentTimeMillis())
                + ".jpg";
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The file URI passed as EXTRA_OUTPUT tells the camera app where to write the full-size
        // image.
        Uri uri = Uri.fromFile(new File(mFilePath));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }


    private FileInputStream is = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A cancelled capture, or a selection already at the limit, adds nothing.
                if (Bimp.tempSelectBitmap.size() < PublicWay.getNum() && resultCode == RESULT_OK) {
                    try {
                        is = new FileInputStream(mFilePath);
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(revitionImageSize(mFilePath));
                        takePhoto.setImagePath(mFilePath);
                        Bimp.tempSelectBitmap.add(takePhoto);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }


    /*
     * 按2的幂缩小采样，直到宽高都不超过1000像素后解码图片
     *
     * @param path :图片路径
     */

    public static Bitmap revitionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap but fills in outWidth and outHeight.
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(
                        new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }


    /**
     * Writes the bitmap as a quality-40 JPEG to a timestamped "tmp" file in external storage. It
     * returns that File even when writing fails, so a caller cannot tell from the return value
     * whether the file exists.
     */
    public File saveBitmap(Bitmap bitmap) {
        String filename = String.valueOf(System.currentTimeMillis());
        File appDir = new File(Environment.getExternalStorageDirectory() + "/tmp" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appDir);
            // The stream is flushed and closed only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appDir;
    }

    @Override
    protected void onLoadStrSuccess(Httpbackdata data, int what) {
        super.onLoadStrSuccess(data, what);
        tijiao(data.getDataMapValueByKey("paths"));
    }

    /**
     * A failure reported here ends the chain: the dialog closes and isUploading is cleared so the
     * user can try again.
     */
    @Override
    protected void onLoadStrError(String msg, int what) {
        super.onLoadStrError(msg, what);
        DialogUtil.closeDialog();
        isUploading = false;
        showLong(msg);
    }

    /**
     * Sends the server path of the image just uploaded with action "uploadfujian", attaching it to
     * the current ywid and id. Success moves the chain on to the next image.
     */
    public void tijiao(String val) {
        String[] keys = {"mod", "action", "u_token", "ywid", "val", "id"};
        String[] vals = new String[]{"zjfujian", "uploadfujian", Global.getUtoken(), Global.getSpGlobalUtil().getUpdataYwid(), val, Global.getSpGlobalUtil().getUpdataid()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {

                // uploadIndex moves on only after the server has stored the current image.
                uploadIndex += 1;

                //加载完成循环

                iv.clearAnimation();// 清除动画
                iv.setVisibility(View.GONE);
                iv_t.setVisibility(View.GONE);

                // isUploading stays true between images, so taps stay blocked until the last image
                // finishes.
                isUploading = true;

                // Example: with 3 images, uploadIndex reaches 1 and then 2 here, each starting the next
                // upload. Reaching 3 runs the finishing branch.
                if (uploadIndex < imgsize) {
                    SendListener();
                } else if (uploadIndex == imgsize) {

                    // The finishing branch reloads the server data, releases the upload lock,
                    // closes the dialog and empties the local selection.
                    initData();
                    isUploading = false;
                    DialogUtil.closeDialog();
                    Bimp.tempSelectBitmap.clear();
                    showLong("上传成功");
                }

            }

            @Override
            public void loadError(String error) {
                // A refused image ends the chain as a failed upload does.
                DialogUtil.closeDialog();
                isUploading = false;
                showLong(error);
            }
        });
    }

    //添加附件
    public void zjfujian(String mark) {
        // Sends the edited text as "mark" with action "add". On success it shows the server's
        // message and reloads the screen.
        String[] keys = {"mod", "action", "u_token", "ywid", "mark", "id"};
        String[] vals = new String[]{"zjfujian", "add", Global.getUtoken(), Global.getSpGlobalUtil().getUpdataYwid(), mark, Global.getSpGlobalUtil().getUpdataid()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                showLong(data.getDataMapValueByKey("msg"));
                initData();
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });

    }

    /**
     * Final submit for the record. Success shows the server's message and closes the screen. Both
     * branches stop the dialog with stopDialog2.
     */
    public void upzjfujian() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "ywid", "id"};
        String[] vals = new String[]{"zjfujian", "upzjfujian", Global.getUtoken(), Global.getSpGlobalUtil().getUpdataYwid(), Global.getSpGlobalUtil().getUpdataid()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog2();
                showLong(data.getDataMapValueByKey("msg"));
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog2();
                showLong(error);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending post of runnable from mhandler.
        mhandler.removeCallbacks(runnable);
    }
}
