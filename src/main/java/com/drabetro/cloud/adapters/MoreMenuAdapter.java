/*
 * Lists channels as single text cells that show each MenuChildEntity's name. The constructor keeps
 * the caller's list as given, so changes the owner makes to it appear after notifyDataSetChanged.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.entities.MenuChildEntity;

import java.util.List;

/**
 * Channel names, one cell each.
 */
public class MoreMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuChildEntity> menus;

    public MoreMenuAdapter(Context context, List<MenuChildEntity> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public MenuChildEntity getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when the list passes one. The cast relies on recycled views
        // coming from this adapter's own item_news inflate.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) View.inflate(context, R.layout.item_news, null);
        }
        cell.setText(menus.get(position).getName());
        return cell;
    }
}
