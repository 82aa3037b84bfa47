/*
 * Stand-in for Google Analytics (Logger).
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    /**
     * Changes no logging here, unlike Google Analytics.
     */
    public void setLogLevel(int level) {
        Log.i("Logger", "setLogLevel " + level);
    }
}
