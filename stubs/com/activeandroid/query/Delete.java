/* Stand-in for ActiveAndroid's Delete (no registry serves the library): starts a delete of rows. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
