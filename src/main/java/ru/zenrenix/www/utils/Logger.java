package ru.zenrenix.www.utils;

import android.util.Log;

/**
 * Writes caught errors to Android's log.
 */
public class Logger {
    private static final String TAG = "ru.zenrenix.www";

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
