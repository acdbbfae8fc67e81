/*
 * Stand-in for ActiveAndroid's From (no registry serves the library): the table, where clause with
 * its bound arguments and order of a Select or Delete, run on the app's database by execute().
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] arguments;
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Booleans bind here as true or false text; ActiveAndroid binds them as 1 and 0.
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The rows found, or null for a Delete. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String name = Model.table(table);
        if (delete) {
            ActiveAndroid.getDatabase().delete(name, where, arguments);
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(name, null, where, arguments, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(table, cursor));
            }
        }
        return rows;
    }
}
