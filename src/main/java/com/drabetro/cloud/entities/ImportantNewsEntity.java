/*
 * Holds three lists of important news, one per day bucket. Each list stays null when the answer
 * omits it. ImportantNews carries the content id, title, link and app id of one item. It is
 * Serializable, so one item can be passed on by itself.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Important news grouped by the day they were published.
 */
public class ImportantNewsEntity {
    private List<ImportantNews> today;
    private List<ImportantNews> yesterday;
    private List<ImportantNews> past;

    public List<ImportantNews> getToday() {
        return today;
    }

    public List<ImportantNews> getYesterday() {
        return yesterday;
    }

    public List<ImportantNews> getPast() {
        return past;
    }

    public static class ImportantNews implements Serializable {
        private String contentid;
        private String title;
        private String url;
        /**
         * An int, so it reads as 0 when missing.
         */
        private int appid;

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
    }
}
