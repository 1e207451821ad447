/*
 * Feeds a view pager one fragment per menu entry, using its own copy of the menu list and a cache
 * of fragments keyed by menu id. getFragment builds fragments on first use and then reuses them,
 * so the pager's getItem and callers such as reloadWebView get the same instance. getItemId and
 * getItemPosition both rely on menu ids, so pages follow their channel when menus are added or
 * removed.
 */
package com.drabetro.cloud.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.fragments.CardLocalFragment;
import com.drabetro.cloud.fragments.CardNewsItemFragment;
import com.drabetro.cloud.fragments.LinkFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel: a link channel shows its url, the local channel the local news, any other
 * its news list. A channel's page is made once and kept under its menu id.
 */
public class CardNewsPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<MenuChildEntity> menus = new ArrayList<>();
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();
    private final LinkFragment.ChangeViewByLinkListener changeViewByLink;

    public CardNewsPageAdapter(FragmentManager fm, List<MenuChildEntity> menus,
                               LinkFragment.ChangeViewByLinkListener changeViewByLink) {
        super(fm);
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the pager.
        this.menus.addAll(menus);
        this.changeViewByLink = changeViewByLink;
    }

    public void setMenus(List<MenuChildEntity> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
        notifyDataSetChanged();
    }

    public ArrayList<MenuChildEntity> getMenus() {
        return menus;
    }

    public void addMenu(MenuChildEntity menu) {
        menus.add(menu);
        notifyDataSetChanged();
    }

    public void removeMenu(MenuChildEntity menu) {
        for (int i = 0; i < menus.size(); i++) {
            // Matches by menu id, not by object identity, and removes only the first match; the
            // cached fragment stays in the map.
            if (menus.get(i).getMenuid() == menu.getMenuid()) {
                menus.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return the page at position, made on first use, or null past the last channel
     */
    public BaseFragment getFragment(int position) {
        if (position < 0 || position >= menus.size()) {
            return null;
        }
        MenuChildEntity menu = menus.get(position);
        // The cache is keyed by menu id, so a menu removed and later added again gets its old
        // fragment back.
        BaseFragment fragment = fragments.get(menu.getMenuid());
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", menu);
            // A link page also gets the url as an argument; every page gets the menu under
            // "entity" and the link listener.
            if (isLinkPage(position)) {
                fragment = new LinkFragment();
                bundle.putString("url", menu.getUrl());
            } else if ("local".equals(menu.getType())) {
                fragment = new CardLocalFragment();
            } else {
                fragment = new CardNewsItemFragment();
            }
            fragment.setArguments(bundle);
            fragment.setChangeViewByLink(changeViewByLink);
            fragments.put(menu.getMenuid(), fragment);
        }
        return fragment;
    }

    public boolean isLinkPage(int position) {
        return position < menus.size() && "link".equals(menus.get(position).getType());
    }

    public void reloadWebView(int position) {
        if (position < menus.size()) {
            // Goes through getFragment, so the page is built first if the pager has not asked for
            // it yet.
            getFragment(position).reloadWebView();
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids taken from the menus keep each cached fragment tied to its channel when positions
        // shift.
        return menus.get(position).getMenuid();
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < menus.size(); i++) {
            // Compared by identity with the cached fragments; a page whose menu is gone returns
            // POSITION_NONE so the pager removes it.
            if (fragments.get(menus.get(i).getMenuid()) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menus.get(position).getName();
    }
}
