/*
 * Stand-in for the Chartboost SDK (Chartboost): keeps which locations have an interstitial cached
 * and logs each call with android.util.Log; it fetches and shows no ad.
 */
package com.chartboost.sdk;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Set<String> cachedInterstitials = new HashSet<String>();

    public static void cacheInterstitial(String location) {
        cachedInterstitials.add(location);
        Log.i(TAG, "cacheInterstitial " + location);
    }

    /** Shows the interstitial cached for location, which is then used up. */
    public static void showInterstitial(String location) {
        if (cachedInterstitials.remove(location)) {
            Log.i(TAG, "showInterstitial " + location);
        } else {
            Log.i(TAG, "showInterstitial " + location + ": none cached");
        }
    }
}
