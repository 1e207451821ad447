/*
 * Static helpers about device and app state: the status bar height read from the system dimension,
 * whether an active network is connected, and the read mark on news items, taken from the read ids
 * that the application object holds.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.NewItem;

import java.util.List;
import java.util.Set;

public class AppUtil {
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; when the id is not found the method
        // returns 0 instead of failing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Marks the items whose content ids were read before.
     */
    public static List<NewItem> setReadedProperty(Context context, List<NewItem> list) {
        // The list is marked in place and the same list is returned; items not in the set keep
        // their current mark.
        Set<String> read = ((CmsCloudApplication) context.getApplicationContext()).getAllReadStrings();
        for (NewItem item : list) {
            if (read.contains(item.getContentid())) {
                item.setIsReaded(1);
            }
        }
        return list;
    }
}
