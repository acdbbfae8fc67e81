/* Stand-in for ActiveAndroid's Select (no registry serves the library): starts a query of rows. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
