/*
 * Owns the app's single SQLite database and the class-to-table registry that CollectManager uses.
 * The static block fixes each stored class's table and key columns. columnsOf derives the columns
 * from a class's declared instance fields of primitive or String type, and the same list is used
 * to create tables and to read and write rows. All stores share one Helper per application
 * context, so they open the same file. A change to a stored class's fields needs a higher helper
 * version, and the upgrade then drops every table with its rows.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.SlideNewItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's database for beans of type T. Each stored class has one table, whose columns are the
 * class's number, boolean and String fields; the key columns name the rows that delete(store,
 * bean) removes together.
 */
public class CollectStore<T> {
    private static final Map<Class<?>, String> TABLES = new HashMap<>();
    private static final Map<Class<?>, String[]> KEYS = new HashMap<>();
    private static Helper shared;
    private final Helper helper;

    static {
        // Key names must match declared field names exactly, because delete finds them with
        // getDeclaredField.
        TABLES.put(MenuChildEntity.class, "menuchilds");
        KEYS.put(MenuChildEntity.class, new String[]{"parentid", "menuid"});
        TABLES.put(NewItem.class, "news");
        KEYS.put(NewItem.class, new String[]{"menuID"});
        TABLES.put(SlideNewItem.class, "slides");
        KEYS.put(SlideNewItem.class, new String[]{"menuID"});
        TABLES.put(NewReadedItem.class, "readed");
        KEYS.put(NewReadedItem.class, new String[]{"contentid"});
    }

    public CollectStore(Context context) {
        synchronized (CollectStore.class) {
            // The helper is replaced only when a different application context arrives; comparing
            // application contexts lets activities and the application share one helper.
            if (shared == null || shared.context != context.getApplicationContext()) {
                shared = new Helper(context.getApplicationContext());
            }
            helper = shared;
        }
    }

    SQLiteDatabase getDatabase() {
        // The first call opens or creates the file and runs Helper.onCreate if the file is new.
        return helper.getWritableDatabase();
    }

    static String tableOf(Class<?> type) {
        return TABLES.get(type);
    }

    static String[] keysOf(Class<?> type) {
        return KEYS.get(type);
    }

    static List<Field> columnsOf(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        // getDeclaredFields skips inherited fields.
        for (Field field : type.getDeclaredFields()) {
            Class<?> t = field.getType();
            // List and other object fields get no column and come back null from query, as
            // NewItem.thumbs does.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && (t.isPrimitive() || t == String.class)) {
                // Lets private fields be read and set by CollectManager.
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            // Version 1; raising this number triggers onUpgrade.
            super(context, "cms_cloud.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Map.Entry<Class<?>, String> table : TABLES.entrySet()) {
                // For example, NewReadedItem gives a readed table with _id, a text contentid and
                // an integer isReaded.
                StringBuilder sql = new StringBuilder("create table " + table.getValue() + " (_id integer primary key autoincrement");
                for (Field field : columnsOf(table.getKey())) {
                    Class<?> t = field.getType();
                    sql.append(", ").append(field.getName())
                            .append(t == String.class ? " text" : t == double.class || t == float.class ? " real" : " integer");
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: every registered table is dropped and then rebuilt.
            for (String table : TABLES.values()) {
                db.execSQL("drop table if exists " + table);
            }
            onCreate(db);
        }
    }
}
