/*
 * Stand-in for the SponsorPay (Fyber) SDK (SponsorPay): logs the start with android.util.Log.
 */
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
    public static void start(String appId, String userId, String securityToken, Activity activity) {
        Log.i("SponsorPay", "start " + appId + " " + userId + " " + activity);
    }
}
