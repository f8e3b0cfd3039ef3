/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: one SQLite table per model
 * class, its columns the class's non-static, non-transient fields, "id" the row key. Values are
 * bound as parameters. Only the calls the app makes.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    /** Opens the database of this context from now on. */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (database != null) {
            database.close();
        }
        database = null;
        created.clear();
    }

    public static FluentQuery order(String orderBy) {
        return new FluentQuery(orderBy);
    }

    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (database == null) {
            // The file name is fixed in this stub, whereas real LitePal takes the database name
            // from its litepal.xml configuration.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        // Each table is created lazily, the first time its model class is used after initialize,
        // whereas real LitePal creates the tables for the classes listed in litepal.xml.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    public static void put(ContentValues values, Field field, Object model) throws IllegalAccessException {
        Object v = field.get(model);
        String name = field.getName();
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Number && sqlType(field.getType()).equals("REAL")) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(name, ((Number) v).longValue());
        } else {
            values.put(name, v.toString());
        }
    }

    static void read(Cursor cursor, Field field, Object model) throws IllegalAccessException {
        int i = cursor.getColumnIndex(field.getName());
        if (i < 0 || cursor.isNull(i)) {
            return;
        }
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(i));
        else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(i));
        else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(i) != 0);
        else if (t == float.class || t == Float.class) field.set(model, cursor.getFloat(i));
        else if (t == double.class || t == Double.class) field.set(model, cursor.getDouble(i));
        else if (t == String.class) field.set(model, cursor.getString(i));
    }

    public static class FluentQuery {
        private final String orderBy;

        FluentQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = db(modelClass).query(table(modelClass), null, null, null, null, null, orderBy)) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T model = constructor.newInstance();
                    for (Field field : fields) {
                        read(cursor, field, model);
                    }
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return result;
        }
    }
}
