/*
 * Builds the display options shared by list images.
 */
package com.drabetro.cloud.base;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsUtils {
    /**
     * List images, cached in memory and on disk; placeholderRes (0 for none) shows while loading.
     */
    public static DisplayImageOptions getListOptions(int placeholderRes) {
        // A new options object is built on every call, so each caller gets its own instance.
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
}
