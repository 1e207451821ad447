/*
 * Read-only page of news items, with a flag for whether another page follows.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PersonalNewsList {
    private List<NewItem> lists;
    private boolean nextpage;

    public List<NewItem> getLists() {
        return lists;
    }

    public boolean isNextpage() {
        return nextpage;
    }
}
