/*
 * A read mark. Its contentid is both the delete key and the value collected into the application's
 * read set.
 */
package com.drabetro.cloud.entities;

/**
 * A read mark; stored in table "readed".
 */
public class NewReadedItem {
    private String contentid;
    private int isReaded;

    public NewReadedItem() {
    }

    public NewReadedItem(String contentid, int isReaded) {
        this.contentid = contentid;
        this.isReaded = isReaded;
    }

    public String getContentid() {
        return contentid;
    }
}
