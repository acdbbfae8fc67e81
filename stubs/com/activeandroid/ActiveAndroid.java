/*
 * Stand-in for the ActiveAndroid library (no registry serves it): opens the app's SQLite database
 * under the name and version that the manifest's AA_DB_NAME and AA_DB_VERSION meta-data give.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Missing meta-data is not given defaults as in ActiveAndroid (Application.db, version 1):
        // a null name opens an in-memory database, and version 0 makes SQLiteOpenHelper throw.
        database = new SQLiteOpenHelper(context, meta.getString("AA_DB_NAME"), null, meta.getInt("AA_DB_VERSION")) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Each model's table is made on its first use (Model.table).
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called: name com.activeandroid.app.Application in the manifest");
        }
        return database;
    }
}
