/*
 * Pairs a channel's stored slides and news, both fixed at construction.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A channel's cached slides and news; either list is null when nothing is stored.
 */
public class LocalDealEntity {
    private final List<SlideNewItem> slidesItem;
    private final List<NewItem> newsItem;

    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        this.slidesItem = slidesItem;
        this.newsItem = newsItem;
    }

    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }

    /**
     * True when at least one list exists, even an empty one. For example, (null, null) gives false
     * and (slides, null) gives true.
     */
    public boolean isState() {
        return slidesItem != null || newsItem != null;
    }
}
