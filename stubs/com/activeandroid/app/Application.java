/*
 * Stand-in for ActiveAndroid's Application class (no registry serves the library): the manifest
 * names it, and it opens the database before any model is used.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    /**
     * This stub has no onTerminate, unlike ActiveAndroid's, which disposes the database.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
