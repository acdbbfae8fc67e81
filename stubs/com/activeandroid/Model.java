/*
 * Stand-in for ActiveAndroid's Model (no registry serves the library): a row of the table that the
 * subclass's @Table names, one TEXT column per @Column field (every model field of the app is a
 * String), and the row id in the column Id. The table is made on the model's first use.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
    private static final Set<String> madeTables = new HashSet<>();
    private static SQLiteDatabase madeIn;

    private Long mId;

    /**
     * save() returns nothing in this stub, while ActiveAndroid's returns the row id.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                // Every column value is cast to String, and only the subclass's own fields count;
                // ActiveAndroid converts other types and includes inherited columns.
                values.put(field.getAnnotation(Column.class).name(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = table(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()});
        }
    }

    /** The table's name, made first if this database has not got it yet (used by the queries too). */
    public static synchronized String table(Class<? extends Model> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (db != madeIn) {
            madeTables.clear();
            madeIn = db;
        }
        String name = type.getAnnotation(Table.class).name();
        if (madeTables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    /** The model that the cursor's current row holds. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        // ActiveAndroid's Model has no load(Class, Cursor); its static load takes a row id.
        try {
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name())));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
