/*
 * Keeps its own list of row maps and builds each row view fresh. It picks a layout per row, binds
 * the row by tag through WsViewTools.renderView, and lets an optional hook replace the view. It
 * then attaches a tap handler only when the row asks for one. initData and addItemMore change the
 * list, and the caller must notify the list view afterwards.
 */
package com.cylezo.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylezo.view.WsViewTools;
import com.ws.app.base.config.Global;
import com.ws.app.http.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of server data, each inflated from its layout and bound by tag. A row whose data has a
 * "function" calls the activity's public method of that name when tapped, a row with a "url"
 * follows the link.
 */
public class WsViewAdapter extends BaseAdapter {
    public interface IWsViewGetLayoutId {
        /**
         * Used instead of the fixed layoutId whenever the second constructor supplied it, so
         * different rows can use different layouts.
         */
        int getLayoutId(HashMap<String, String> item, int postion);
    }

    public interface IWsViewRetView {
        /**
         * Gets the already bound view and returns the view to show. The tap handler goes on the
         * returned view.
         */
        View resetView(int i, View view, HashMap<String, String> rowData, ViewGroup viewGroup);
    }

    private final Context context;
    private final int layoutId;
    private final IWsViewGetLayoutId getLayoutId;
    private IWsViewRetView retView;
    /**
     * addAll copies the references, so later changes to the caller's list do not reach the adapter
     * until the next call. The maps themselves are shared.
     */
    private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

    public WsViewAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.layoutId = layoutId;
        // Exactly one of layoutId and getLayoutId is in use. This constructor leaves the chooser
        // null, so getView uses the fixed id.
        this.getLayoutId = null;
        initData(items);
    }

    public WsViewAdapter(Context context, ArrayList<HashMap<String, String>> items, IWsViewGetLayoutId getLayoutId) {
        this.context = context;
        this.layoutId = 0;
        this.getLayoutId = getLayoutId;
        initData(items);
    }

    public void initData(ArrayList<HashMap<String, String>> data) {
        // Replaces every row. A null argument leaves the adapter empty.
        items.clear();
        addItemMore(data);
    }

    public void addItemMore(ArrayList<HashMap<String, String>> data) {
        // A null page is ignored, so appending nothing is harmless.
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setResetViewListener(IWsViewRetView retView) {
        this.retView = retView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across initData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> row = items.get(position);
        int id = getLayoutId != null ? getLayoutId.getLayoutId(row, position) : layoutId;
        // attachToRoot is false because the list adds the returned view itself.
        View view = LayoutInflater.from(context).inflate(id, parent, false);
        WsViewTools.renderView(context instanceof Activity ? (Activity) context : null, view, row);
        if (retView != null) {
            // The hook runs after binding, so it sees the row's values already in the view.
            view = retView.resetView(position, view, row, parent);
        }
        final String function = row.get("function");
        final String url = row.get("url");
        // An empty string counts as absent. A row with neither key gets no click listener.
        if ((function != null && !function.isEmpty()) || (url != null && !url.isEmpty())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // function wins when both are set. For example, function "save" with any url
                    // calls save and never follows the link.
                    if (function != null && !function.isEmpty()) {
                        callFunction(function, v, row);
                    } else {
                        // The link path casts the context to Activity, so the adapter must have
                        // been built with one.
                        Global.parseUrlShow(url, (Activity) context);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Calls activity.function(View, HashMap) where it is declared so, else activity.function(HashMap).
     */
    private void callFunction(String function, View v, HashMap<String, String> row) {
        try {
            Method method;
            try {
                // getMethod finds only public methods, inherited ones included. The parameter
                // types must be exactly View and HashMap.
                method = context.getClass().getMethod(function, View.class, HashMap.class);
                method.invoke(context, v, row);
            } catch (NoSuchMethodException e) {
                // Fallback: for function "open", open(View, HashMap) is tried first and then
                // open(HashMap).
                method = context.getClass().getMethod(function, HashMap.class);
                method.invoke(context, row);
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            // A missing or inaccessible method is only logged, so the tap does nothing.
            Logger.e("WsViewAdapter", "no public " + function + " in " + context.getClass().getName());
        } catch (InvocationTargetException e) {
            // An exception thrown inside the called method is rethrown unchecked with its own
            // cause, on the tap's thread.
            throw new RuntimeException(e.getCause());
        }
    }
}
