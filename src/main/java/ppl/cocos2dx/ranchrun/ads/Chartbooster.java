/*
 * Static wrappers that cache and show a Chartboost interstitial at the same default location, so a
 * show can use what was cached.
 */
package ppl.cocos2dx.ranchrun.ads;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;

public class Chartbooster {
    public static void showInterstitial() {
        Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
    }

    public static void cacheInterstitial() {
        Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
    }
}
