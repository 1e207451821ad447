/*
 * Read-only bottom-tab menu; nothing but the constructors assigns its fields. submenu and url stay
 * null when the answer omits them, so callers must check them before use.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A bottom-tab menu of the app's configuration; its submenu holds the channels.
 */
public class MenuEntity {
    private int menuid;
    private String name;
    private String type;
    private String url;
    private boolean haschild;
    private int appid;
    private int sort;
    private int listid;
    private String icon;
    private String iconcolor;
    private int version;
    private List<MenuChildEntity> submenu;

    public MenuEntity() {
    }

    /**
     * Fills only menuid, name and type. haschild stays false, the numbers 0, and url, icon,
     * iconcolor and submenu null.
     */
    public MenuEntity(int menuid, String name, String type) {
        this.menuid = menuid;
        this.name = name;
        this.type = type;
    }

    public int getMenuid() {
        return menuid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHaschild() {
        return haschild;
    }

    public int getAppid() {
        return appid;
    }

    public int getSort() {
        return sort;
    }

    public int getListid() {
        return listid;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public int getVersion() {
        return version;
    }

    public List<MenuChildEntity> getSubmenu() {
        return submenu;
    }
}
