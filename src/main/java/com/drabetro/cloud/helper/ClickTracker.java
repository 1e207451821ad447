/*
 * Greys a tapped news row and records its news as read. The three-argument trackClick colours a
 * TextView and, when asked to remember, flags the NewItem kept in the view's tag. It then hands a
 * NewReadedItem to saveReadedItem, which checks the application's read set so that each content id
 * reaches the database only once.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;

/**
 * Marks tapped news as read: the row turns grey and its content id joins the read set.
 */
public class ClickTracker {
    public static void trackClick(Context context, View view) {
        // The short form always remembers the item as read.
        trackClick(context, view, true);
    }

    /**
     * @param remember whether a news row's item is saved as read, beside greying the row
     */
    public static void trackClick(Context context, View view, boolean remember) {
        // Greying does not depend on remember or on the tag: any TextView turns grey.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }
        if (remember && view.getTag() instanceof NewItem) {
            NewItem item = (NewItem) view.getTag();
            // The tagged item itself is flagged as read as well as stored.
            item.setIsReaded(1);
            saveReadedItem(context, new NewReadedItem(item.getContentid(), 1));
        }
    }

    /**
     * Adds the item to the application's read set and stores it, once per content id.
     */
    public static void saveReadedItem(Context context, NewReadedItem item) {
        CmsCloudApplication app = (CmsCloudApplication) context.getApplicationContext();
        // The insert happens only when add reports the content id as new, so a second tap on the
        // same news updates nothing. The id joins the in-memory set before the store is written.
        if (app.getAllReadStrings().add(item.getContentid())) {
            CollectManager.getInstance(context).insert(new CollectStore<NewReadedItem>(context), item);
        }
    }
}
