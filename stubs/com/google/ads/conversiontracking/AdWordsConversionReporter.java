/*
 * Stand-in for the AdWords conversion tracking SDK (AdWordsConversionReporter): logs the
 * conversion with android.util.Log instead of reporting it.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        Log.i("AdWordsConversionReporter",
                "reportWithConversionId " + conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
