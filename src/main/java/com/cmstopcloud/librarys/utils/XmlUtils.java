/*
 * Keeps one wrapper around the app's private cms_config preferences file and gives typed reads
 * with defaults, writes and removal by key. getInstance is synchronized and rebuilds the single
 * instance whenever the application context differs from the one it holds. Writes use apply, so
 * they return before the data reaches disk.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class XmlUtils {
    private static XmlUtils instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private XmlUtils(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("cms_config", Context.MODE_PRIVATE);
    }

    public static synchronized XmlUtils getInstance(Context context) {
        // Compares the application context by identity, so every activity of the same app reuses
        // one instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new XmlUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void saveKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveKey(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveKey(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Reading a key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public int getKeyIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getKeyStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
