package ru.zenrenix.www;

import android.app.Application;

/**
 * The app's Application class; Android creates it from the manifest, and it keeps itself so that
 * the rest of the app can reach its files.
 */
public class Core extends Application {
    private static Core application = null;

    public static Core getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
