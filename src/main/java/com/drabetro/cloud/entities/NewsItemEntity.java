/*
 * A list of news with paging data. position, total and nextpage are primitives, so they stay 0 or
 * false unless the answer or a setter gives them a value.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A page of news: the list with its total and whether a next page exists, or, handed to the
 * detail screen, the list with the position to open.
 */
public class NewsItemEntity implements Serializable {
    private int position;
    private List<NewItem> lists;
    private int total;
    private boolean nextpage;

    public int getPosition() {
        return position;
    }

    /**
     * Index into lists of the item to open first.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }

    public int getTotal() {
        return total;
    }

    public boolean isNextpage() {
        return nextpage;
    }
}
