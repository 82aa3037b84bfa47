/*
 * Stand-in for the AdWords conversion tracking SDK (AdWordsAutomatedUsageReporter): logs the call
 * with android.util.Log.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWordsAutomatedUsageReporter", "enableAutomatedUsageReporting " + conversionId);
    }
}
