/*
 * Shows one image cell per row of a list of maps and loads each cell's picture from the row's
 * "img" value through ThreadPoolUtils.getImgFromServer. getView inflates a new cell on every call,
 * ignoring the recycled view, and starts a fresh image request each time. The pictures list starts
 * empty in the constructor and is read only by getItem.
 */
package com.ws.bankgz.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Picture;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private GridView mGv;
    private static int ROW_NUMBER = 3;
    private ArrayList<HashMap<String, String>> mData;
    private List<Picture> pictures;
    private Context context;

    public GridViewAdapter(Activity context, ArrayList<HashMap<String, String>> mData) {

        this.context = context;
        this.mData = mData;
        pictures = new ArrayList<Picture>();
    }

    @Override
    public int getCount() {
        // One cell per row of mData, the rows getView reads.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        holder = new Holder();
        // The recycled convertView is replaced by a new cell, so every bind inflates the layout
        // again.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, null);
        holder.iv = convertView.findViewById(R.id.item_grida_image);
        // The image for this position is requested again on every bind, into the ImageView just
        // inflated.
        ThreadPoolUtils.getImgFromServer(mData.get(position).get("img"), holder.iv);
        Logger.e("zzzzzzzzzzzzzzzzzzz", "ddddddddddddddddddd");
        convertView.setTag(holder);

        return convertView;

    }

    class Holder {
        ImageView iv;
    }
}
