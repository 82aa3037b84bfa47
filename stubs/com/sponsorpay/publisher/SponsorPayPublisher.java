/*
 * Stand-in for the SponsorPay (Fyber) SDK (publisher.SponsorPayPublisher): a request for video
 * offers waits in SPBrandEngageClient for its answer.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.util.Log;

import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {
    public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener) {
        Log.i("SponsorPayPublisher", "getIntentForMBEActivity " + activity);
        SPBrandEngageClient.INSTANCE.request(listener);
    }
}
