/*
 * Static bridge to the Facebook app-events logger. init creates the one logger from
 * Cheetah.getContext(), and every logEvent and logPurchase call goes through it, so any of them
 * called before init throws NullPointerException. An event is named either by a free string or by
 * an index into two fixed tables of standard event and parameter names. Parameters arrive as
 * parallel key and value arrays and are copied into a Bundle as strings.
 */
package ppl.cocos2dx.ranchrun.ads;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import ppl.cocos2dx.ranchrun.Cheetah;

public class Facebook {
    private static AppEventsLogger logger;

    /**
     * The int overloads rely on this order: index 0 is completed registration, 9 is achieved level
     * and 11 is spent credits. Any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private static String [] eventNames = {
            AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
            AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
            AppEventsConstants.EVENT_NAME_SEARCHED,
            AppEventsConstants.EVENT_NAME_RATED,
            AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,
            AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
            AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,
            AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
            AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,
            AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
            AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,
            AppEventsConstants.EVENT_NAME_SPENT_CREDITS
    };

    /**
     * Indexed by the keyIndices arguments, valid range 0 to 12; for example index 9 selects the
     * level parameter.
     */
    private static String [] eventParamNames = {
            AppEventsConstants.EVENT_PARAM_CURRENCY,
            AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,
            AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
            AppEventsConstants.EVENT_PARAM_CONTENT_ID,
            AppEventsConstants.EVENT_PARAM_SEARCH_STRING,
            AppEventsConstants.EVENT_PARAM_SUCCESS,
            AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE,
            AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,
            AppEventsConstants.EVENT_PARAM_NUM_ITEMS,
            AppEventsConstants.EVENT_PARAM_LEVEL,
            AppEventsConstants.EVENT_PARAM_DESCRIPTION,
            AppEventsConstants.EVENT_PARAM_VALUE_YES,
            AppEventsConstants.EVENT_PARAM_VALUE_NO
    };

    public static void init() {
        logger = AppEventsLogger.newLogger(Cheetah.getContext());
    }

    public static void logEvent(String customEventName) {
        logger.logEvent(customEventName);
    }

    public static void logEvent(String customEventName, double valueToSum) {
        logger.logEvent(customEventName, valueToSum);
    }

    /**
     * keys drives the loop, so values needs at least as many entries: extra values are ignored and
     * a shorter array throws. A repeated key keeps its last value because putString overwrites.
     */
    public static void logEvent(String customEventName, String [] keys, String [] values) {
        Bundle parameters = new Bundle();
        for (int idx = 0; idx < keys.length; ++idx) {
            parameters.putString(keys[idx], values[idx]);
        }
        logger.logEvent(customEventName, parameters);
    }

    public static void logEvent(String customEventName, double valueToSum, String [] keys, String [] values) {
        Bundle parameters = new Bundle();
        for (int idx = 0; idx < keys.length; ++idx) {
            parameters.putString(keys[idx], values[idx]);
        }
        logger.logEvent(customEventName, valueToSum, parameters);
    }

    public static void logEvent(int eventNameIndex, double valueToSum) {
        logger.logEvent(eventNames[eventNameIndex], valueToSum);
    }

    /**
     * Both the event name and each key are looked up by index. For example keyIndices {9, 10} with
     * values {"3", "boss"} builds level=3 and description=boss.
     */
    public static void logEvent(int eventNameIndex, int [] keyIndices, String [] values) {
        Bundle parameters = new Bundle();
        for (int idx = 0; idx < keyIndices.length; ++idx) {
            parameters.putString(eventParamNames[keyIndices[idx]], values[idx]);
        }
        logger.logEvent(eventNames[eventNameIndex], parameters);
    }

    public static void logEvent(int eventNameIndex, double valueToSum, int [] keyIndices, String [] values) {
        Bundle parameters = new Bundle();
        for (int idx = 0; idx < keyIndices.length; ++idx) {
            parameters.putString(eventParamNames[keyIndices[idx]], values[idx]);
        }
        logger.logEvent(eventNames[eventNameIndex], valueToSum, parameters);
    }

    /**
     * BigDecimal.valueOf uses the double's decimal string form, so 0.99 stays 0.99.
     * Currency.getInstance throws IllegalArgumentException for a string that is not a known ISO
     * 4217 code.
     */
    public static void logPurchase(double amount, String iso4217CurrencyCode) {
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(iso4217CurrencyCode));
    }

}
