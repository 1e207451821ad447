/*
 * News bean, parsed from the server and stored as a news row under menuID. thumbs is a List and
 * gets no column, so a stored and reloaded item has thumbs null. images is a String column that is
 * filled through its own setter.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One news row; stored in table "news" under its menuID. Two items are equal when their content
 * ids are.
 */
public class NewItem implements Serializable {
    private String contentid;
    private String title;
    private String url;
    private int appid;
    private List<String> thumbs;
    private String images;
    private int menuID;
    private int isReaded;

    /**
     * Needed by CollectManager.query, which creates each row with newInstance.
     */
    public NewItem() {
    }

    public NewItem(String contentid, String title, String url, int appid) {
        this.contentid = contentid;
        this.title = title;
        this.url = url;
        this.appid = appid;
    }

    public String getContentid() {
        return contentid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getAppid() {
        return appid;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    @Override
    public boolean equals(Object o) {
        // Only contentid counts; title, url and read state are ignored, so list lookups and
        // removals find an item by its content id alone.
        return o instanceof NewItem && contentid != null && contentid.equals(((NewItem) o).contentid);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: items with the same contentid give the same hash.
        return contentid == null ? 0 : contentid.hashCode();
    }
}
