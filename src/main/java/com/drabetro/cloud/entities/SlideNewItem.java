/*
 * Slide bean with only the default constructor, which CollectManager.query uses. Every field
 * becomes a column of slides. menuID is the delete key, so deleting any slide clears all the
 * slides of its menu.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One slide of a channel's slider; stored in table "slides" under its menuID.
 */
public class SlideNewItem implements Serializable {
    private String contentid;
    private String title;
    private String url;
    private int appid;
    private int menuID;
    private String qtime;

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

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getQtime() {
        return qtime;
    }

    /**
     * Lets qtime be set on each slide before it is stored.
     */
    public void setQtime(String qtime) {
        this.qtime = qtime;
    }
}
