/*
 * Stand-in for the SponsorPay (Fyber) SDK (utils.SponsorPayLogger).
 */
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {
    public static void enableLogging(boolean shouldLog) {
        Log.i("SponsorPayLogger", "enableLogging " + shouldLog);
    }
}
