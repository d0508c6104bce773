/*
 * Application subclass that runs AppInitializer.init while the base context is attached, then
 * stores the application context statically in onCreate for code that has no Context of its own.
 */
package com.oblemex.application;

import android.app.Application;
import android.content.Context;

import startup.AppInitializer;

public class MyApplication extends Application {

    private static Context appContext;

    /** Returns the application context. */
    public static Context getAppContext() {
        // Null until onCreate has run, so callers such as services must check for null.
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        appContext = getApplicationContext();
    }
}
