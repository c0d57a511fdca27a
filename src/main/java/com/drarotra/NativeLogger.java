/*
 * Sends the plug-in's messages to the Android log, mapping each of four levels to the matching Log
 * call under one tag, while log_raw writes at info level under that tag or any tag given.
 */
package com.drarotra;

import android.util.Log;

/**
 * Writes the plug-in's log lines to the Android log under one tag.
 */
public class NativeLogger {
    /**
     * Tests read log lines back under this tag, so changing it breaks them.
     */
    private static final String LOG_TAG = "DraroTra";

    public enum LOG_LEVEL {VERBOSE, DEBUG, WARNING, ERROR};

    public static void log(LOG_LEVEL log_level, String message)
    {
        switch (log_level)
        {
            case VERBOSE:
                Log.v(LOG_TAG, message);
                break;
            case DEBUG:
                Log.d(LOG_TAG, message);
                break;
            case WARNING:
                Log.w(LOG_TAG, message);
                break;
            case ERROR:
                Log.e(LOG_TAG, message);
                break;
        }
    }

    public static void log_raw(String message)
    {
        log_raw(message, LOG_TAG);
    }

    public static void log_raw(String message, String tag)
    {
        // Info level, which none of the four enum levels reach.
        Log.i(tag, message);
    }
}
