/*
 * Backs a ListView of news titles with a List<NewItem> that it shares with its callers. The
 * constructors keep the caller's list, getDataList returns it, and the append, clear and set
 * methods change it in place and then call notifyDataSetChanged. getView reuses recycled rows,
 * colours each title by the item's read flag, and tags the row with its NewItem so a click handler
 * can get the item back.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PersonalNewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows: each shows its title, grey once read, and carries its item as tag.
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewItem> list;

    public NewsListAdapter(Context context, ArrayList<NewItem> list, int listId, ListView listView) {
        // Same as the other constructor, with isSearch false.
        this(context, list, false, listView);
    }

    public NewsListAdapter(Context context, List<NewItem> list, boolean isSearch, ListView listView) {
        this.context = context;
        this.list = list;
    }

    /**
     * Adds in place to the list given to the constructor, so that list must be modifiable. New
     * items go after the existing rows.
     */
    public void appendData(List<NewItem> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public List<NewItem> getDataList() {
        return list;
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows, marking those read before.
     */
    public void setList(Context context, ArrayList<PersonalNewItem> items) {
        // The list is cleared and refilled in place, so a reference handed out earlier by
        // getDataList sees the new rows.
        list.clear();
        for (PersonalNewItem item : items) {
            list.add(item.newItem);
        }
        // appendList does not call this, so rows it adds keep whatever read flag their items
        // arrived with.
        AppUtil.setReadedProperty(context, list);
        notifyDataSetChanged();
    }

    public void appendList(ArrayList<PersonalNewItem> items) {
        for (PersonalNewItem item : items) {
            list.add(item.newItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) View.inflate(context, R.layout.item_news, null);
        }
        NewItem item = list.get(position);
        row.setText(item.getTitle());
        // A flag of 1 gives one colour and any other value the other. Both cases set the colour,
        // because a recycled row may still carry the previous item's colour.
        row.setTextColor(ContextCompat.getColor(context, item.getIsReaded() == 1 ? R.color.color_999999 : R.color.color_333333));
        row.setTag(item);
        return row;
    }
}
