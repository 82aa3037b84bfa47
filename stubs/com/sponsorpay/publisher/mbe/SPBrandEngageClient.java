/*
 * Stand-in for the SponsorPay (Fyber) SDK (publisher.mbe.SPBrandEngageClient). Fyber's servers
 * can't be reached here: the host answers the pending request for offers through answer or fail,
 * and the offer it gives stays pending until the next request.
 */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;
import android.util.Log;

public class SPBrandEngageClient {
    private static final String TAG = "SPBrandEngageClient";

    public static final SPBrandEngageClient INSTANCE = new SPBrandEngageClient();

    private SPBrandEngageRequestListener listener;
    private Intent offer;

    public void request(SPBrandEngageRequestListener requestListener) {
        listener = requestListener;
        offer = null;
    }

    /** The answer to the pending request: the offer's intent, or null when there is none. */
    public void answer(Intent offerIntent) {
        offer = offerIntent;
        if (offer != null) {
            listener.onSPBrandEngageOffersAvailable(offer);
        } else {
            listener.onSPBrandEngageOffersNotAvailable();
        }
    }

    public void fail(String errorMessage) {
        offer = null;
        listener.onSPBrandEngageError(errorMessage);
    }

    public boolean canStartEngagement() {
        return offer != null;
    }

    public void setShowRewardsNotification(boolean showNotification) {
        Log.i(TAG, "setShowRewardsNotification " + showNotification);
    }
}
