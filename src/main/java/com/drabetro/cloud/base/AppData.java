/*
 * Holds the app's configuration in one shared instance. Three entities are parsed lazily from
 * asset JSON files on first request and cached after that. Two maps record, per menu id, what the
 * channel containers publish. Every public method is synchronized on the instance, so each asset
 * is parsed once even when several threads ask at the same time, and a later put for the same menu
 * id replaces the earlier value.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * The app's configuration, read once from the asset JSON files, and the channel groups that the
 * channel containers publish per menu id.
 */
public class AppData {
    private static final AppData instance = new AppData();
    private SplashMenuEntity splashMenuEntity;
    private SplashStartEntity splashStartEntity;
    private IndicatorEntity subEntity;
    /**
     * Menu id to its indicator list, stored as passed; setMenus replaces any earlier list for that
     * id.
     */
    private final HashMap<Integer, ArrayList<IndicatorEntity.Indicator>> menus = new HashMap<>();
    /**
     * Menu id to the map its container hands over, stored as passed, not copied.
     */
    private final HashMap<Integer, HashMap<Integer, List<MenuChildEntity>>> menusHashMaps = new HashMap<>();

    public static AppData getInstance() {
        return instance;
    }

    public synchronized SplashMenuEntity getSplashMenuEntity(Context context) {
        // If read throws, the field stays null, so the next call tries the asset again.
        if (splashMenuEntity == null) {
            splashMenuEntity = read(context, "splash_menu.json", SplashMenuEntity.class);
        }
        return splashMenuEntity;
    }

    public synchronized SplashStartEntity getSplashStartEntity(Context context) {
        if (splashStartEntity == null) {
            splashStartEntity = read(context, "splash_start.json", SplashStartEntity.class);
        }
        return splashStartEntity;
    }

    public synchronized IndicatorEntity getSubEntity(Context context) {
        if (subEntity == null) {
            subEntity = read(context, "sub_channel.json", IndicatorEntity.class);
        }
        return subEntity;
    }

    public synchronized void setMenus(Context context, ArrayList<IndicatorEntity.Indicator> lists, int menuId) {
        menus.put(menuId, lists);
    }

    public synchronized void setMenusHashMap(Context context, int menuId, HashMap<Integer, List<MenuChildEntity>> hashMap) {
        menusHashMaps.put(menuId, hashMap);
    }

    private static <T> T read(Context context, String asset, Class<T> type) {
        try (InputStream in = context.getAssets().open(asset)) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // file as one string. An empty asset makes next() throw NoSuchElementException rather
            // than the exception below.
            return FastJsonTools.createJsonBean(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), type);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked IllegalStateException that names
            // the file.
            throw new IllegalStateException("missing configuration " + asset, e);
        }
    }
}
