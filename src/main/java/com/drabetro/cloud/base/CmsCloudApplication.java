/*
 * Sets up the image loader once per process and keeps a lazily built, process-wide set of the
 * content ids that have been read. The set is filled once from the readed table through
 * CollectManager and CollectStore, and every call then returns that same mutable instance.
 */
package com.drabetro.cloud.base;

import android.app.Application;

import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.entities.NewReadedItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmsCloudApplication extends Application {
    private Set<String> readStrings;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The content ids of every news item read so far, loaded from table "readed" on first use.
     */
    public synchronized Set<String> getAllReadStrings() {
        if (readStrings == null) {
            readStrings = new HashSet<>();
            // An empty where and no args select every row. query returns null rather than an empty
            // list when the table is empty, hence the null check below.
            List<NewReadedItem> items = CollectManager.getInstance(this).query(new CollectStore<NewReadedItem>(this),
                    NewReadedItem.class, "readed", "", new String[0]);
            if (items != null) {
                for (NewReadedItem item : items) {
                    readStrings.add(item.getContentid());
                }
            }
        }
        return readStrings;
    }
}
