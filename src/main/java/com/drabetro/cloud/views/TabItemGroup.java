/*
 * A horizontal bar of equal-width tabs. Each tab is a LinearLayout holding a TextView with the
 * menu name, tagged with its menu key. A tap calls selectTab for that tab and then calls the
 * OnItemChangeListener with the tab view, its index and its MenuEntity. Calling selectTab alone
 * only updates the selected states, so callers can mark a tab without triggering the listener.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.entities.MenuEntity;

/**
 * The bottom tab bar: one tab per menu. A tap selects the tab and reports it; selectTab only marks
 * it.
 */
public class TabItemGroup extends LinearLayout {
    private OnItemChangeListener listener;

    public interface OnItemChangeListener {
        void onItemChange(LinearLayout layout, int position, MenuEntity entity);
    }

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @param key the tab's menu key, kept as the tab's tag
     */
    public void addTab(final MenuEntity entity, int key) {
        // The index is fixed when the tab is added: the third addTab gets position 2.
        final int position = getChildCount();
        final LinearLayout item = new LinearLayout(getContext());
        item.setGravity(Gravity.CENTER);
        // The key is stored as a boxed Integer tag.
        item.setTag(key);
        TextView name = new TextView(getContext());
        name.setText(entity.getName());
        // A colour state list, so the text colour follows the selected state that selectTab sets.
        name.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text));
        item.addView(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is selected before the listener runs, so the listener sees the new
                // selection.
                selectTab(position);
                if (listener != null) {
                    listener.onItemChange(item, position, entity);
                }
            }
        });
        // Zero width with weight 1 splits the bar evenly; four tabs take a quarter each.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast requires every child to be a tab added by addTab.
            LinearLayout item = (LinearLayout) getChildAt(i);
            item.setSelected(i == position);
            // The TextView gets the state too, because its colour list reads the TextView's own
            // state.
            item.getChildAt(0).setSelected(i == position);
        }
    }
}
