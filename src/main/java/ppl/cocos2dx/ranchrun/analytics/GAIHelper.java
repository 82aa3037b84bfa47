/*
 * Static bridge to Google Analytics and AdWords conversion reporting. init must run first: it
 * stores the activity and the GoogleAnalytics instance that the tracker and configuration methods
 * use. Trackers are kept per tracking ID. The first tracker created becomes the default that
 * reportScreenView and reportPurchase send through. Both of those only log until a tracker exists.
 */
package ppl.cocos2dx.ranchrun.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.UUID;

public class GAIHelper {
    private static String TAG = "GAIHelper";
    private static Activity currActivity = null;
    private static GoogleAnalytics gaiInstance = null;
    /**
     * Keyed by tracking ID, so a second call with the same ID replaces the stored tracker.
     */
    private static HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    private static Tracker defaultTracker = null;

    public static void init(Activity activity) {
        currActivity = activity;
        gaiInstance = GoogleAnalytics.getInstance(currActivity);
        Log.v(TAG, "init");
    }

    // Utility function to create Tracker instance.
    public static void trackerWithTrackingId(String ID) {
        Tracker newTracker = gaiInstance.newTracker(ID);
        mTrackers.put(ID, newTracker);

        // if we haven't picked a default tracker, use this one.
        if (mTrackers.size() == 1)
        {
            // Size 1 is reached only by the first ID, or by repeating that same ID, which swaps
            // the default to the new tracker. A second distinct ID leaves the default unchanged.
            defaultTracker = newTracker;
        }
        Log.v(TAG, "trackerWithTrackingId");
    }

    /**
     * Does nothing when init has not run. Enables automated usage reporting for the ID, then
     * reports one conversion of value "1.00" with the repeatable flag set, so the same label may
     * be counted again.
     */
    public static void reportToACTConversionReporter(String ID, String label)
    {
        if (currActivity != null)
        {
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(currActivity, ID);
            AdWordsConversionReporter.reportWithConversionId(currActivity, ID, label, "1.00", true);
            Log.v(TAG, "reportToACTConversionReporter");
        }
    }

    public static void reportScreenView(String screenTitle)
    {
        if (defaultTracker != null)
        {
            defaultTracker.setScreenName(screenTitle);
            // The screen name set above stays on the tracker, so later hits also carry it.
            defaultTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        Log.v(TAG, "reportScreenView");
    }

    public static void setDryRun(boolean isDryRun)
    {
        gaiInstance.setDryRun(isDryRun);
        Log.v(TAG, "setDryRun");
    }

    public static void setLogLevelVerbose()
    {
        gaiInstance.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Log.v(TAG, "setLogLevelVerbose");
    }

    /**
     * The value is in seconds and is passed straight to setLocalDispatchPeriod.
     */
    public static void setDispatchInterval(int intervalSeconds)
    {
        gaiInstance.setLocalDispatchPeriod(intervalSeconds);
        Log.v(TAG, "setDispatchInterval");
    }

    public static void reportPurchase(String pId,
                                      String pName,
                                      String pCategory,
                                      float pPriceAmount,
                                      String pPriceCurrency)
    {
        if (defaultTracker != null)
        {
            // A fresh random UUID is the transaction ID, so each call is a separate transaction,
            // even for the same item; the product ID is the one given.
            String transactionId = UUID.randomUUID().toString();

            // Quantity is fixed at 1 and revenue equals the unit price, so a price of 2.99 yields
            // revenue 2.99 with zero tax and shipping.
            Product product = new Product()
                    .setId(pId)
                    .setName(pName)
                    .setCategory(pCategory)
                    .setPrice(pPriceAmount)
                    .setQuantity(1);

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(transactionId)
                    .setTransactionAffiliation("In-App Store")
                    .setTransactionRevenue(pPriceAmount)
                    .setTransactionTax(0.0)
                    .setTransactionShipping(0.0);

            // The purchase is sent as a screen view hit that carries the product and the purchase
            // action.
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(productAction);

            // The currency is set on the tracker itself, so later hits through the default tracker
            // keep it until it changes.
            defaultTracker.set("&cu", pPriceCurrency);
            defaultTracker.send(builder.build());
        }

        Log.v(TAG, "reportPurchase");
    }


}
