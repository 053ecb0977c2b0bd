/*
 * Builds an expandable list from one flat list of row maps, sorted by each row's "id1" value.
 * getType runs once from the constructor. It puts rows whose id1 is "base1", "person1", "zl1" or
 * "sq1" into four child lists, kept in arms in that order, and every other row with an id1 into
 * armTypes as group headers. Group views are chosen by the header's "type" and child views by the
 * child's "type". Types 2 to 8 inflate a new layout on every call and ignore the recycled view.
 * Child types 5 to 8 open a link through Global.parseUrlShow when tapped.
 */
package com.ws.bankgz.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthorizedContenAdapter implements ExpandableListAdapter {

    /**
     * Raw rows given to the constructor; they are grouped only once by getType, so rows added to
     * this list later are never regrouped.
     */
    public List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * Replaced with a new holder on every getGroupView call, so it keeps nothing between calls.
     */
    private ViewHolder1 holder1;
    /**
     * Header rows, one per group, in the order they appeared in list; their count is the group
     * count.
     */
    private List<HashMap<String, String>> armTypes = new ArrayList<HashMap<String, String>>();
    /**
     * Child lists indexed by group position: 0 holds base1 rows, 1 person1, 2 zl1 and 3 sq1.
     */
    private List<List<HashMap<String, String>>> arms = new ArrayList<List<HashMap<String, String>>>();
    //分类用
    private List<HashMap<String, String>> baseList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> personList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> zlList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> sqList = new ArrayList<HashMap<String, String>>();
    private final ExpandableListView lvAuthorizedContent;


    public AuthorizedContenAdapter(Context context, List<HashMap<String, String>> list, ExpandableListView lvAuthorizedContent) {
        this.context = context;
        this.list = list;
        this.lvAuthorizedContent = lvAuthorizedContent;
        inflater = LayoutInflater.from(context);
        getType();
    }

    /**
     * 分组展示菜单
     */
    private void getType() {

        // Example: rows with id1 "a", "base1", "base1", "b", "zl1" give two headers. arms[0] gets
        // two rows, arms[2] gets one, and arms[1] and arms[3] stay empty. Group 0 therefore shows
        // two children and group 1 shows none.
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).get("id1");
            // A row without "id1" joins neither a header nor a child list, so it is never shown.
            if (id != null) {
                switch (id) {
                    case "base1":
                        baseList.add(list.get(i));
                        break;
                    case "person1":
                        personList.add(list.get(i));
                        break;
                    case "zl1":
                        zlList.add(list.get(i));
                        break;
                    case "sq1":
                        sqList.add(list.get(i));
                        break;
                    default:
                        armTypes.add(list.get(i));
                        break;
                }
            }
        }

        // All four lists are added even when empty, so child group positions stay fixed however
        // many rows of each kind arrived.
        arms.add(baseList);
        arms.add(personList);
        arms.add(zlList);
        arms.add(sqList);
    }

    /**
     * Observers are not stored, so nothing is notified of data changes; the grouping is fixed once
     * the constructor has run.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getGroupCount() {
        // arms always holds exactly four lists, so only group positions 0 to 3 have children.
        return armTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header past the fourth, for example at position 4, reports zero children instead of
        // reading beyond arms.
        return groupPosition < arms.size() ? arms.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return armTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return arms.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are plain positions.
        return i;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        holder1 = new ViewHolder1();
        // The header needs a non-null "type", since a switch on a null String throws
        // NullPointerException. Type "4" draws item_view_hui with no title or arrow.
        switch (armTypes.get(groupPosition).get("type")) {
            case "4":
                view = inflater.inflate(R.layout.item_view_hui, viewGroup, false);
                break;
            default:
                view = inflater.inflate(R.layout.item_dealt_details1, viewGroup, false);
                holder1.tv_title = view.findViewById(R.id.tv_title);
                holder1.iv_down = view.findViewById(R.id.iv_down);
                holder1.v_3 = view.findViewById(R.id.v_3);
                holder1.tv_title.setText(armTypes.get(groupPosition).get("title"));
                if (groupPosition == 0) {
                    holder1.iv_down.setImageResource(R.drawable.down);
                }
                // The arrow is set to down whatever the position, then replaced with top below for
                // a collapsed group. An expanded group therefore ends with down and a collapsed
                // one with top.
                holder1.iv_down.setImageResource(R.drawable.down);
                // v_3 shows only under collapsed headers and is hidden under expanded ones.
                if (!isExpanded) {
                    holder1.iv_down.setImageResource(R.drawable.top);
                    holder1.v_3.setVisibility(View.VISIBLE);
                } else {
                    holder1.v_3.setVisibility(View.GONE);
                }
                break;
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ViewHolder2 holder2 = new ViewHolder2();
        ViewHolder3 holder3 = new ViewHolder3();
        ViewHolder5 holder5 = new ViewHolder5();
        ViewHolder6 holder6 = new ViewHolder6();
        ViewHolder7 holder7 = new ViewHolder7();
        ViewHolder8 holder8 = new ViewHolder8();

        // Children are read from arms by group position, and the switch below needs a non-null
        // "type" on the child row.
        final HashMap<String, String> data = arms.get(groupPosition).get(childPosition);
        switch (data.get("type")) {
            case "2":
                view = inflater.inflate(R.layout.item_dealt_details2, viewGroup, false);
                holder2.tv_title = view.findViewById(R.id.tv_title);
                holder2.tv_val = view.findViewById(R.id.tv_val);
                holder2.v_4 = view.findViewById(R.id.v_4);
                holder2.tv_title.setText(data.get("title"));
                holder2.tv_val.setText(data.get("name"));
                //判断是否是最后一项
                if (childPosition == arms.get(groupPosition).size() - 1) {
                    holder2.v_4.setVisibility(View.VISIBLE);
                }
                break;

            case "3":
                view = inflater.inflate(R.layout.item_dealt_details3, viewGroup, false);
                holder3.tv_title = view.findViewById(R.id.tv_title);
                holder3.tv_name = view.findViewById(R.id.tv_name);
                holder3.v_7 = view.findViewById(R.id.v_7);
                holder3.tv_title.setText(data.get("title"));
                holder3.tv_name.setText(data.get("name"));

                if (childPosition == arms.get(groupPosition).size() - 1) {
                    holder3.v_7.setVisibility(View.VISIBLE);
                }
                break;


            // Type "4" rows draw item_view_hui and carry no text or click handler.
            case "4":
                view = inflater.inflate(R.layout.item_view_hui, viewGroup, false);

                break;

            case "5":
                view = inflater.inflate(R.layout.item_dealt_details5, viewGroup, false);
                holder5.tv_title = view.findViewById(R.id.tv_title);
                holder5.v_5 = view.findViewById(R.id.v_5);
                holder5.tv_title.setText(data.get("title"));

                // Type "5" opens the row's "name" value, while types 6, 7 and 8 open its "url"
                // value.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The cast needs the adapter's context to be an Activity; any other
                        // Context throws ClassCastException when the row is tapped.
                        Global.parseUrlShow(data.get("name"), (Activity) context);
                    }
                });
                //判断是否是最后一项
                if (childPosition == arms.get(groupPosition).size() - 1) {
                    holder5.v_5.setVisibility(View.VISIBLE);
                }
                break;
            case "6":
                view = inflater.inflate(R.layout.item_dealt_details6, viewGroup, false);
                holder6.tv_title = view.findViewById(R.id.tv_title);
                holder6.tv_title.setText(data.get("title"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.parseUrlShow((data.get("url")), (Activity) context);
                    }
                });
                //判断是否是最后一项
                if (childPosition == arms.get(groupPosition).size() - 1) {
                    Log.e("TAG", "4444444");
                }
                break;
            case "7":
                view = inflater.inflate(R.layout.item_dealt_details7, viewGroup, false);
                holder7.tv_title = view.findViewById(R.id.tv_title);
                holder7.iv_name1 = view.findViewById(R.id.iv_name1);
                holder7.iv_name2 = view.findViewById(R.id.iv_name2);
                holder7.tv_title.setText(data.get("title"));

                // A status of "1" shows only iv_name1 and "0" shows only iv_name2; any other value
                // leaves both icons as the layout defines them.
                if ("1".equals(data.get("status"))) {
                    holder7.iv_name1.setVisibility(View.VISIBLE);
                    holder7.iv_name2.setVisibility(View.GONE);
                } else if ("0".equals(data.get("status"))) {
                    holder7.iv_name1.setVisibility(View.GONE);
                    holder7.iv_name2.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.parseUrlShow((data.get("url")), (Activity) context);
                    }
                });
                //判断是否是最后一项
                if (childPosition == arms.get(groupPosition).size() - 1) {
                    Log.e("TAG", "55555555");
                }
                break;
            case "8":
                view = inflater.inflate(R.layout.item_dealt_details8, viewGroup, false);
                holder8.tv_title = view.findViewById(R.id.tv_title);
                holder8.sssssss = view.findViewById(R.id.sssssss);
                holder8.tv_name = view.findViewById(R.id.tv_name);
                holder8.iv_name = view.findViewById(R.id.iv_name);
                holder8.tv_title.setText(data.get("title"));

                // Type "8" reads its flag from "name": "1" shows only iv_name, and "0" shows
                // tv_name and sssssss. Other values keep the layout defaults.
                if ("1".equals(data.get("name"))) {
                    holder8.tv_name.setVisibility(View.GONE);
                    holder8.iv_name.setVisibility(View.VISIBLE);
                    holder8.sssssss.setVisibility(View.GONE);
                } else if ("0".equals(data.get("name"))) {
                    holder8.tv_name.setVisibility(View.VISIBLE);
                    holder8.iv_name.setVisibility(View.GONE);
                    holder8.sssssss.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.parseUrlShow((data.get("url")), (Activity) context);
                    }
                });
                //判断是否是最后一项
                if (childPosition == arms.get(groupPosition).size() - 1) {
                    Log.e("TAG", "6666666");
                }
                break;
        }
        // A child type outside 2 to 8 returns the view passed in unchanged.
        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no groups.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every combined id is 0, so combined ids do not tell groups or children apart.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Each getGroupView or getChildView call makes its own holders and never sets them as view
     * tags, so a holder only names the views found during that one call.
     */
    public class ViewHolder1 {
        public TextView tv_title;
        public ImageView iv_down;
        public View v_3;
    }


    class ViewHolder2 {
        TextView tv_title;
        TextView tv_val;
        View v_4;
    }

    class ViewHolder3 {
        TextView tv_title;
        TextView tv_name;
        View v_7;
    }

    class ViewHolder5 {
        TextView tv_title;
        View v_5;
    }

    class ViewHolder6 {
        TextView tv_title;
    }

    class ViewHolder7 {
        TextView tv_title;
        ImageView iv_name1;
        ImageView iv_name2;
    }

    class ViewHolder8 {
        ImageView sssssss;
        TextView tv_title;
        TextView tv_name;
        ImageView iv_name;
    }
}
