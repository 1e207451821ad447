/*
 * The slides of a channel with one qtime for the whole list; both have setters, so it can also be
 * built in code.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SlideNewsEntity {
    private List<SlideNewItem> lists;
    private String qtime;

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }

    public String getQtime() {
        return qtime;
    }

    public void setQtime(String qtime) {
        this.qtime = qtime;
    }
}
