/*
 * Renders a form of rows built from a list of maps. Type "1" rows are text fields whose input is
 * saved back into the row under "list_item_inputvalue". Type "2" rows show a chosen value and open
 * a selection popup when tapped. getView rebuilds each row from its map every time, so typed text
 * survives scrolling because it is restored from that map. showcompany opens the popup and calls
 * gz_newbus to fill it from the server. A pick stores the item's title through setNewbus_id and
 * calls notifyDataSetChanged, so type 2 rows redraw showing it.
 */
package com.ws.bankgz.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.StringUtils;
import com.ws.bankgz.R;
import com.ws.bankgz.activity.BasicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListEditorAdapter extends BaseAdapter {
    public WsViewAdapter adapter;
    public ListView lv_pop;
    final BasicActivity activity = null;
    public PopupWindow WindowP;
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    /**
     * Emptied once by init; form input is written into the rows of mData rather than into this
     * map.
     */
    public Map<String, String> editorValue = new HashMap<String, String>();
    private ArrayList<HashMap<String, String>> mData;
    private Context context_s;
    /**
     * Position of the type 1 field touched last, or -1 when none. getView gives that position
     * focus again after a redraw rebuilds its field.
     */
    private Integer index = -1;
    public LayoutInflater mLayoutInflater;

    public ListEditorAdapter(Context su, ArrayList<HashMap<String, String>> mData) {
        this.mData = mData;
        this.context_s = su;
        this.mInflater = LayoutInflater.from(su);
        this.mLayoutInflater = LayoutInflater.from(su);
        init();
    }

    private void init() {
        editorValue.clear();

    }

    /**
     * Its handleMessage is empty; it is only passed as the handler argument of the request in
     * gz_newbus.
     */
    protected Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    public int getCount() {
        // mData is used directly, so the list must be non-null.
        return mData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        if ("1".equals(mData.get(position).get("type"))) {
            convertView = mInflater.inflate(R.layout.item_edit1, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_basic);
            holder.value = (EditText) convertView.findViewById(R.id.et_basic);
            holder.title.setText(mData.get(position).get("title"));
            // The tag holds the row position, so the touch listener and the text watcher can find
            // which row this field belongs to.
            holder.value.setTag(position);
            holder.value.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position is recorded on ACTION_UP, and returning false lets the EditText
                    // still handle the touch and take focus as usual.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ListEditorAdapter.this.index = (Integer) v.getTag();
                    }
                    return false;
                }
            });
            class MyTextWatcher implements TextWatcher {

                private ViewHolder mHolder;

                public MyTextWatcher(ViewHolder holder) {
                    mHolder = holder;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Cleared text is written too, so the map never keeps a value no longer shown.
                    if (s != null) {
                        // The row is read from the tag when the text changes. Typing "abc" into
                        // the field tagged 3 stores "abc" under "list_item_inputvalue" in
                        // mData.get(3).
                        int position = (Integer) mHolder.value.getTag();
                        mData.get(position).put("list_item_inputvalue", s.toString());
                    }

                }

            }
            holder.value.addTextChangedListener(new MyTextWatcher(holder));
            convertView.setTag(holder);
            String value = mData.get(position).get("list_item_inputvalue");
            // A saved non-empty value is put back into the field, and otherwise the row's "word"
            // becomes the hint. Because the watcher is already attached, this setText calls
            // afterTextChanged and writes the same value back to the same row.
            if (value != null && !"".equals(value)) {
                holder.value.setText(value.toString());
            } else {
                holder.value.setHint(mData.get(position).get("word"));
            }
            // Focus is cleared on each rebuilt field and given back only to the row at index.
            holder.value.clearFocus();
            if (index != -1 && index == position) {
                holder.value.requestFocus();
            }
        } else if ("2".equals(mData.get(position).get("type"))) {
            convertView = mInflater.inflate(R.layout.item_edit2, null);
            holder.title_s = (TextView) convertView.findViewById(R.id.tv_basic_s);
            holder.ll_basic_item = (LinearLayout) convertView.findViewById(R.id.ll_basic_item);
            holder.title_s1 = (TextView) convertView.findViewById(R.id.tv_basic_type);
            holder.title_s.setText(mData.get(position).get("title"));
            // Until a pick is stored the row shows its "word" text; after that it shows the stored
            // title.
            if (StringUtils.isEmpty(Global.getSpGlobalUtil().getNewbus_id())) {
                holder.title_s1.setText(mData.get(position).get("word"));
            } else {
                holder.title_s1.setText(Global.getSpGlobalUtil().getNewbus_id());
            }
            holder.ll_basic_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showcompany();
                }
            });
        }
        return convertView;
    }

    public void showcompany() {
        //加载弹出框的布局
        View contentView = mLayoutInflater.inflate(R.layout.pop_newbus, null);
         /* 下面的是两个参数，一个是宽的尺寸，一个是高的尺寸*/
        if (WindowP == null) {
            // The popup is created once and reused on later openings. It is outside-touchable and
            // focusable, with a background drawable set, so a touch outside it closes it.
            WindowP = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowP.setOutsideTouchable(true);
            WindowP.setFocusable(true);
            WindowP.setBackgroundDrawable(new BitmapDrawable());
        }
        // Each opening shows the layout just inflated, whose list gets the results.
        WindowP.setContentView(contentView);
        lv_pop = (ListView) contentView.findViewById(R.id.lv_pop);
        // The request runs asynchronously: the popup is shown at once and its list fills when the
        // response arrives.
        gz_newbus();
        WindowP.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }


    public void gz_newbus() {
        String[] keys = new String[]{"mod", "action", "u_token"};
        String[] vals = new String[]{"gz_newbus", "typeselect", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                // lv_pop is the list of the layout inflated by the latest showcompany call, so the
                // results land in the popup now on screen.
                adapter = new WsViewAdapter(context_s, R.layout.item_newbus, data.getDataListArray());
                lv_pop.setAdapter(adapter);
                lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The title is read from the same response whose rows the adapter shows,
                        // so position i in both refers to the same item.
                        Global.getSpGlobalUtil().setNewbus_id(data.getDataListArray().get(i).get("title"));
                        WindowP.dismiss();
                        // Redraws the form so each type 2 row shows the newly stored title.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void loadError(String error) {
                Toast.makeText(context_s, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final class ViewHolder {
        public TextView title;
        public EditText value;
        public TextView title_s;
        public TextView title_s1;
        public LinearLayout ll_basic_item;

    }
}
