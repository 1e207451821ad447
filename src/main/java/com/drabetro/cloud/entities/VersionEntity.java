/*
 * Numeric code, name and url of the offered version, all read-only.
 */
package com.drabetro.cloud.entities;

/**
 * The newest version of the app that the server offers.
 */
public class VersionEntity {
    private int code;
    private String name;
    private String url;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
