/*
 * Shows news in titled groups for an ExpandableListView, where one child row can join several
 * consecutive items of its group. titles and items are parallel lists read by group position.
 * itemsPerRow holds the row width set for each group position, and perRow feeds it to
 * getChildrenCount, getChild and getChildView so that the row count and the row contents stay in
 * step. setData and setChildCount replace state and then call notifyDataSetChanged, so the list
 * asks again for counts and views.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.entities.ImportantNewsEntity.ImportantNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled groups of news. Each child row holds as many items of its group as setChildCount gives
 * (one by default).
 */
public class ExpandableNewsAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Parallel to items: titles.get(g) heads items.get(g). The group count comes from titles
     * alone, so items must be at least as long.
     */
    private ArrayList<String> titles;
    private ArrayList<List<ImportantNews>> items;
    /**
     * Keyed by group position, not by group identity. After setData swaps the groups, a width set
     * earlier still applies to whichever group now sits at that position.
     */
    private final SparseIntArray itemsPerRow = new SparseIntArray();

    public ExpandableNewsAdapter(ArrayList<String> titles, ArrayList<List<ImportantNews>> items,
                                 ExpandableListView listView, Context context, ExpandableListView treeView) {
        this.titles = titles;
        this.items = items;
        this.context = context;
    }

    /**
     * An empty row of fixed height to head the list.
     */
    public TextView createPlaceholderView(Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.list_placeholder_height)));
        return view;
    }

    public void setData(ArrayList<String> titles, ArrayList<List<ImportantNews>> items) {
        this.titles = titles;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A count below 1 is stored as given; perRow raises it to 1 when it is read.
     */
    public void setChildCount(int groupPosition, int count) {
        itemsPerRow.put(groupPosition, count);
        notifyDataSetChanged();
    }

    private int perRow(int groupPosition) {
        // A missing entry defaults to 1, and zero or negative values become 1, so the divisions
        // and multiplications that use it never see zero.
        return Math.max(1, itemsPerRow.get(groupPosition, 1));
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int per = perRow(groupPosition);
        // Ceiling division: 7 items at 3 per row give (7 + 3 - 1) / 3 = 3 rows, the last holding
        // one item. An empty group gives 0 rows.
        return (items.get(groupPosition).size() + per - 1) / per;
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public ImportantNews getChild(int groupPosition, int childPosition) {
        // Returns only the first item of the row. With 3 per row, row 2 maps to item 6.
        return items.get(groupPosition).get(childPosition * perRow(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups. hasStableIds returning false keeps the list from relying on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new view.
        TextView view = (TextView) View.inflate(context, R.layout.item_group_title, null);
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) View.inflate(context, R.layout.item_news, null);
        List<ImportantNews> group = items.get(groupPosition);
        int per = perRow(groupPosition);
        StringBuilder text = new StringBuilder();
        // The row starts at childPosition * per and its end is capped at the group size, so a
        // short last row stops at the end. For 7 items at 3 per row, row 2 covers index 6 only.
        for (int i = childPosition * per; i < Math.min(group.size(), (childPosition + 1) * per); i++) {
            // The newline goes before every title except the first, so the text has no leading or
            // trailing blank line.
            text.append(text.length() == 0 ? "" : "\n").append(group.get(i).getTitle());
        }
        view.setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
