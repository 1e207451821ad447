/*
 * Used both as a parsed server item and as a row of the menuchilds table. Every field is a
 * primitive or a String, so each gets a column and nothing is lost when a channel is stored and
 * reloaded. The setters let callers fix parentid, sort, isuse, recommend, siteid and list_type
 * before storing. parentid and menuid together are the delete key.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A channel; stored in table "menuchilds" under the parentid of its menu. Type "link" pages show
 * url, type "local" is the local news channel.
 */
public class MenuChildEntity implements Serializable {
    private int menuid;
    private int sort;
    private int listid;
    private String type;
    private String name;
    private String icon;
    private String iconcolor;
    private int appid;
    private String url;
    private int isuse;
    /**
     * Stored as 0 or 1 and read back as false or true.
     */
    private boolean recommend;
    private int parentid;
    private int categoryid;
    private int position;
    private int siteid;
    private int list_type;

    /**
     * Needed by CollectManager.query, which creates each row with newInstance.
     */
    public MenuChildEntity() {
    }

    /**
     * url, isuse, recommend, parentid, categoryid, position, siteid and list_type keep their
     * defaults: null, 0 or false.
     */
    public MenuChildEntity(int menuid, int sort, int listid, String type, String name, String icon,
                           String iconcolor, int appid) {
        this.menuid = menuid;
        this.sort = sort;
        this.listid = listid;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.iconcolor = iconcolor;
        this.appid = appid;
    }

    public int getMenuid() {
        return menuid;
    }

    public int getListid() {
        return listid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public int getPosition() {
        return position;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }
}
