/*
 * Maps beans to and from SQLite rows by reflection. The column list comes from
 * CollectStore.columnsOf, the table and key names from CollectStore's class maps, and the database
 * from the store passed in. query builds one new bean per cursor row and fills each field by its
 * Java type. insert writes every column as a string or null, and delete builds its where clause
 * from the class's key fields. The manager holds no state besides its single instance.
 */
package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores, reads and deletes beans through their CollectStore.
 */
public class CollectManager {
    private static CollectManager instance;

    /**
     * The context argument is not used; the first call creates the one instance.
     */
    public static synchronized CollectManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectManager();
        }
        return instance;
    }

    /**
     * @param where the SQL after the table name, e.g. " where menuID=?"
     * @return the rows in stored order, or null when none matches
     */
    public <T> List<T> query(CollectStore<T> store, Class<T> type, String table, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        List<Field> columns = CollectStore.columnsOf(type);
        // where is appended straight after the table name, so it must be empty or start with a
        // space; only args are bound as parameters.
        Cursor cursor = store.getDatabase().rawQuery("select * from " + table + where, args);
        try {
            while (cursor.moveToNext()) {
                // newInstance needs a no-argument constructor, which every stored class has.
                T row = type.newInstance();
                for (Field field : columns) {
                    // Columns are found by field name, never by position, so the field order of
                    // reflection does not matter; a field without a column makes this throw
                    // IllegalArgumentException.
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (t == boolean.class) {
                        // Booleans are stored as 0 or 1, as insert writes them.
                        field.setBoolean(row, cursor.getInt(index) != 0);
                    } else if (t == long.class) {
                        field.setLong(row, cursor.getLong(index));
                    } else if (t == double.class) {
                        field.setDouble(row, cursor.getDouble(index));
                    } else {
                        // int fields, and any primitive not listed above, are read with getInt and
                        // set with setInt.
                        field.setInt(row, cursor.getInt(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, and the finally block still closes the
            // cursor.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        // Callers must check for null, because a query with no matching row gives null, not an
        // empty list.
        return rows.isEmpty() ? null : rows;
    }

    public <T> void insert(CollectStore<T> store, T bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : CollectStore.columnsOf(bean.getClass())) {
                Object value = field.get(bean);
                // Every value is put as text. For example, true becomes "1", 42 becomes "42", and
                // a null String stays null.
                values.put(field.getName(), value instanceof Boolean ? (Boolean) value ? "1" : "0"
                        : value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The table is looked up by the bean's exact runtime class.
        store.getDatabase().insert(CollectStore.tableOf(bean.getClass()), null, values);
    }

    /**
     * Removes the rows that share the bean's key: a channel of its menu, or all the news or slides
     * of the bean's menuID.
     */
    public <T> void delete(CollectStore<T> store, T bean) {
        String[] keys = CollectStore.keysOf(bean.getClass());
        StringBuilder where = new StringBuilder();
        String[] args = new String[keys.length];
        try {
            for (int i = 0; i < keys.length; i++) {
                where.append(i == 0 ? "" : " and ").append(keys[i]).append("=?");
                Field field = bean.getClass().getDeclaredField(keys[i]);
                field.setAccessible(true);
                // Key values are bound as text, so an int 5 becomes "5".
                args[i] = String.valueOf(field.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        store.getDatabase().delete(CollectStore.tableOf(bean.getClass()), where.toString(), args);
    }

    /**
     * @param where a where clause without "where", e.g. "menuID=?"
     */
    public <T> void deleteWhere(CollectStore<T> store, Class<T> type, String where, String[] args) {
        // Removes every matching row of the class's table; a null where clause removes all rows.
        store.getDatabase().delete(CollectStore.tableOf(type), where, args);
    }
}
