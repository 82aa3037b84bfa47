/*
 * Stand-in for Google Analytics (GoogleAnalytics): makes trackers and logs its settings with
 * android.util.Log; nothing is sent to Google.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    /**
     * The context is ignored here, while Google Analytics builds its singleton from it on the
     * first call.
     */
    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new Tracker(trackingId);
    }

    public void setDryRun(boolean dryRun) {
        Log.i(TAG, "setDryRun " + dryRun);
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.i(TAG, "setLocalDispatchPeriod " + dispatchPeriodInSeconds);
    }
}
