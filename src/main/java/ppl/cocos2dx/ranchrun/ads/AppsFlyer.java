/*
 * Thin static bridge to the AppsFlyer library. Each method logs its call to the Android log and
 * forwards its arguments unchanged. trackEvent and startSession take their context from
 * Cheetah.getContext(), so that context must exist before either one is called.
 */
package ppl.cocos2dx.ranchrun.ads;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import ppl.cocos2dx.ranchrun.Cheetah;

public class AppsFlyer {
    /**
     * Only stores the key and user ID. No tracking call is made until startSession or trackEvent
     * runs.
     */
    public static void init(final String userID, final String key) {
        Log.i("AppsFlyer", "AppsFlyer::init" + userID);
        AppsFlyerLib.setAppsFlyerKey(key);
        AppsFlyerLib.setAppUserId(userID);
    }

    public static void setUserID(String strUserId){
        Log.i("AppsFlyer", "AppsFlyer::setUserID: " + strUserId);
        AppsFlyerLib.setAppUserId(strUserId);
    }

    public static void setCurrencyCode(final String strCurrencyCode) {
        Log.i("AppsFlyer", "setCurrencyCode " + strCurrencyCode);
        AppsFlyerLib.setCurrencyCode(strCurrencyCode);
    }

    public static void trackEvent(final String eventName, final String eventValue)
    {
        Log.i("AppsFlyer", "trackEvent " + eventName);
        AppsFlyerLib.sendTrackingWithEvent(Cheetah.getContext(), eventName, eventValue);
    }

    public static void startSession() {
        Log.i("AppsFlyer", "start session");
        AppsFlyerLib.sendTracking(Cheetah.getContext());
    }
}
