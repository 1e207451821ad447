/*
 * Holds, in one shared instance, the NewsItemEntity most recently passed to setNewItemEntity. Each
 * call replaces the previous value, and null is accepted.
 */
package com.drabetro.cloud.base;

import com.drabetro.cloud.entities.NewsItemEntity;

/**
 * Keeps the news list that was opened last, for the audio player.
 */
public class AudioHelper {
    private static final AudioHelper instance = new AudioHelper();
    private NewsItemEntity newItemEntity;

    public static AudioHelper getInstance() {
        return instance;
    }

    public void setNewItemEntity(NewsItemEntity newItemEntity) {
        this.newItemEntity = newItemEntity;
    }
}
