/*
 * Fetches and plays rewarded video offers through the SponsorPay library and reports outcomes
 * through two native callbacks. A lazily created singleton holds the activity and the last offer
 * intent, and the static entry points forward to it. initialize starts the library, and
 * requestAvailableAds asks for an offer intent. The listener methods store or clear that intent
 * and call onAdsRequestCompleteCallback. showAds starts the stored intent for a result.
 * handleActivityResult reads the engagement status, calls onVideoCompletedCallback and clears the
 * intent, so the next show needs a new request.
 */
package ppl.cocos2dx.ranchrun.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import ppl.cocos2dx.ranchrun.Cheetah;

public class FyberHelper implements SPBrandEngageRequestListener{

    /**
     * handleActivityResult matches on this code to pick out the offer activity's result from other
     * results.
     */
    public static int FYBER_REQUEST_CODE = 1111;
    private static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
    private static final String FYBER_SECURITY_TOKEN = "YOUR_FYBER_SECURITY_TOKEN";
    private static String TAG = "RR-FYBER";
    private Activity currActivity = null;
    private Intent brandEngageIntent = null;
    private static FyberHelper instance = null;

    private boolean isInitialized = false;
    public static FyberHelper getInstance() {
        if(instance == null) {
            instance = new FyberHelper();
        }
        return instance;
    }

    /**
     * Passes getInstance().currActivity, which stays null unless localInit ran first, and
     * localInit leaves it null on an emulator. RuntimeExceptions from the library are logged, not
     * rethrown.
     */
    public static void initialize(String uuid)
    {
        try{
            Log.d(TAG, "Initializing Fyber: " + uuid);
            SponsorPayLogger.enableLogging(true);
            SponsorPay.start(FYBER_APP_ID, uuid, FYBER_SECURITY_TOKEN, getInstance().currActivity);

        }catch(RuntimeException ex){
            Log.d(TAG, ex.getLocalizedMessage());
        }
    }

    public static void requestAvailableAds() {
        Log.d(TAG, "requestAvailableAds()");
        getInstance().localRequestAvailableAds();
    }

    /**
     * Returns false until an offers-available callback has stored an intent. After that it defers
     * to the library's own check, which can still be false.
     */
    public static boolean hasAvailableAds() {
        Log.d(TAG, "hasAvailableAds()");
        if(FyberHelper.getInstance().brandEngageIntent == null) return false;
        return SPBrandEngageClient.INSTANCE.canStartEngagement();
    }

    public static void showAds() {
        if(SPBrandEngageClient.INSTANCE.canStartEngagement()){
            getInstance().localShowAds();
        }
    }

    private FyberHelper() {

    }

    public void localInit(Activity activity)
    {
        // On an emulator the activity stays unset, so later calls fall back to
        // Cheetah.getContext() through checkActivity.
        if (Cheetah.isRunningOnEmulator()){
            return;
        }
        Log.d(TAG, "localInit()");
        currActivity = activity;
    }

    /**
     * The fallback context is cast to Activity, so a non-Activity context throws
     * ClassCastException. Returns false only when both the field and the context are null.
     */
    private boolean checkActivity()
    {
        if(currActivity == null) {
            currActivity = (Activity) Cheetah.getContext();
        }
        return currActivity != null;
    }

    public void localRequestAvailableAds() {

        // Without an activity, no request is made and no callback fires.
        if (checkActivity()) {
            boolean canStartEngagement = false;
            boolean hasIntent = false;

            if(brandEngageIntent != null){
                hasIntent = true;
                canStartEngagement = SPBrandEngageClient.INSTANCE.canStartEngagement();
            }

            //only reuse already present request when the engagement session is still open
            if(!hasIntent || !canStartEngagement){
                // The request runs on the UI thread. Its answer arrives later through the three
                // listener methods below, not here.
                currActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "local Request Available Ads");
                        try {
                            SponsorPayPublisher.getIntentForMBEActivity(currActivity, FyberHelper.getInstance());
                        }catch (RuntimeException ex) {
                            Log.e(TAG, "Fyber exception: " + ex.toString());
                            onAdsRequestCompleteCallback(false);
                        }
                    }
                });
            } else {
                // A stored intent that can still start is reported at once, without a new request.
                onAdsRequestCompleteCallback(true);
            }
        }
    }

    public void localShowAds() {
        if (!checkActivity()) return;

        //do not use the built in notification, we do it in a different manner
        SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);

        //start showing ads
        currActivity.startActivityForResult(brandEngageIntent, FYBER_REQUEST_CODE);
    }

    /**
     * Returns false for any other request code so the caller can pass the result on. Results other
     * than RESULT_OK leave brandEngageIntent set. Only the status "CLOSE_FINISHED", compared
     * ignoring case, counts as watched; any other status reports isSkipped as true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = true;
        if(requestCode != FyberHelper.FYBER_REQUEST_CODE) {
            isHandled = false;
        } else {
            if(resultCode == Activity.RESULT_OK) {
                String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
                Log.d(TAG, "EngagementResult: " + engagementResult);
                if (engagementResult.equalsIgnoreCase("CLOSE_FINISHED")) {
                    Log.d(TAG, "onAdsCompleteCallback Did Not Skip");
                    onVideoCompletedCallback(false);
                } else {
                    Log.d(TAG, "onAdsCompleteCallback Skipped");
                    onVideoCompletedCallback(true);
                }
                // Clearing the intent makes hasAvailableAds false and forces the next request to
                // fetch again.
                brandEngageIntent = null;
            }
        }
        return isHandled;
    }

    @Override
    public void onSPBrandEngageOffersAvailable(Intent parBrandEngageIntent) {
        Log.d(TAG, "SPBrandEngage - intent available");
        brandEngageIntent = parBrandEngageIntent;
        onAdsRequestCompleteCallback(true);
    }

    @Override
    public void onSPBrandEngageOffersNotAvailable() {
        Log.d(TAG, "SPBrandEngage - no offers for the moment");
        brandEngageIntent = null;
        onAdsRequestCompleteCallback(false);

    }

    @Override
    public void onSPBrandEngageError(String error) {
        Log.d(TAG, "SPBrandEngage - an error occurred:\n" + error);
        brandEngageIntent = null;
        onAdsRequestCompleteCallback(false);
    }

    /**
     * The bodies come through JNI. hasAds is true when an offer intent is stored or reused, and
     * isSkipped is false only for a finished status.
     */
    public native void onVideoCompletedCallback(boolean isSkipped);
    public native void onAdsRequestCompleteCallback(boolean hasAds);
}
