/*
 * Static bridge to the Flurry agent. Setters forward user, version, logging and session options,
 * and the logEvent variants build parameter maps from parallel key and value arrays. init stores
 * the activity that only startSession uses, so init must come first. onStart and onStop open and
 * close sessions for the activity they are given, sharing the hasActiveSession flag. The log level
 * arrives as an int that picks a constant of a private enum.
 */
package ppl.cocos2dx.ranchrun.analytics;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.Constants;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
    private static String TAG = "FlurryHelper";
    /**
     * The constant order matters: setLogLevel treats its int as an ordinal from 0 to 3.
     */
    private enum FlurryLogLevelCpp {
        FlurryLogLevelNoneCpp,
        FlurryLogLevelCriticalOnlyCpp,
        FlurryLogLevelDebugCpp,
        FlurryLogLevelAllCpp
    };

    private static Activity currActivity = null;
    /**
     * Set only by onStart; startSession leaves it untouched, so onStop skips onEndSession for
     * sessions opened only through startSession.
     */
    private static boolean hasActiveSession = false;
    public static void init(Activity activity)
    {
        currActivity = activity;
        Log.d(TAG, "init");
    }

    public static void onStart(Activity activity)
    {
        FlurryAgent.onStartSession(activity);
        hasActiveSession = true;
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity)
    {
        if (hasActiveSession)
        {
            FlurryAgent.onEndSession(activity);
        }
        Log.d(TAG, "onStop");
    }

    public static void setUserID(String userID)
    {
        FlurryAgent.setUserId(userID);
        Log.d(TAG, "setUserID");
    }

    public static void setUserAge(int age)
    {
        FlurryAgent.setAge(age);
        Log.d(TAG, "setUserAge");
    }

    public static void setUserGender(String gender)
    {
        // Only the first letter counts, in either case. "Male" or "m" sets male and "female" sets
        // female; any other string changes nothing.
        if (gender.startsWith("m") || gender.startsWith("M"))
        {
            FlurryAgent.setGender(Constants.MALE);
        }
        else if (gender.startsWith("f") ||gender.startsWith("F"))
        {
            FlurryAgent.setGender(Constants.FEMALE);
        }
        Log.d(TAG, "setUserGender");
    }

    public static void setAppVersion(String appVersion)
    {
        FlurryAgent.setVersionName(appVersion);
        Log.d(TAG, "setAppVersion");
    }

    public static String getFlurryAgentVersion()
    {
        Log.d(TAG, "getFlurryAgentVersion");
        // String concatenation converts the agent version value to text.
        return "" + FlurryAgent.getAgentVersion();
    }

    public static void setDebugLogEnabled(boolean enabled)
    {
        FlurryAgent.setLogEnabled(enabled);
        Log.d(TAG, "setDebugLogEnabled");
    }

    /**
     * Out-of-range ints such as -1 or 4 are ignored without logging. Otherwise 0 maps to WARN, 1
     * to ERROR, 2 to DEBUG and 3 to VERBOSE, using Android log priorities.
     */
    public static void setLogLevel(int logLevelCppInt)
    {
        int size = FlurryLogLevelCpp.values().length;
        if (logLevelCppInt >= 0 && logLevelCppInt < size)
        {
            FlurryLogLevelCpp logLevelCpp = FlurryLogLevelCpp.values()[logLevelCppInt];
            switch (logLevelCpp)
            {
                case FlurryLogLevelNoneCpp:
                    FlurryAgent.setLogLevel(Log.WARN);
                    break;
                case FlurryLogLevelCriticalOnlyCpp:
                    FlurryAgent.setLogLevel(Log.ERROR);
                    break;
                case FlurryLogLevelDebugCpp:
                    FlurryAgent.setLogLevel(Log.DEBUG);
                    break;
                case FlurryLogLevelAllCpp:
                    FlurryAgent.setLogLevel(Log.VERBOSE);
                    break;
                default:
                    break;
            }
            Log.d(TAG, "setLogLevel");
        }
    }

    /**
     * Converts seconds to milliseconds in int arithmetic, so 30 becomes 30000. Values above
     * 2147483 seconds overflow.
     */
    public static void setSessionContinueSeconds(int seconds) {
        FlurryAgent.setContinueSessionMillis(seconds * 1000);
        Log.d(TAG, "setSessionContinueSeconds");
    }

    public static void setCrashReportingEnabled(boolean enabled) {
        FlurryAgent.setCaptureUncaughtExceptions(enabled);
        Log.d(TAG, "setCrashReportingEnabled");
    }

    /**
     * Initializes the agent with the key and at once opens a session on the activity stored by
     * init.
     */
    public static void startSession(String apiKey)
    {
        FlurryAgent.init(currActivity, apiKey);
        FlurryAgent.onStartSession(currActivity);
        Log.d(TAG, "startSession");
    }

    public static void addOrigin(String originName, String originVersion)
    {
        FlurryAgent.addOrigin(originName, originVersion);
        Log.d(TAG, "addOrigin");
    }

    public static void logEvent(String eventId)
    {
        FlurryAgent.logEvent(eventId);
        Log.d(TAG, "logEvent - eventName");
    }

    /**
     * keys sets the count, so values needs at least as many entries. A repeated key keeps its last
     * value in the HashMap.
     */
    public static void logEvent(String eventId, String [] keys, String [] values)
    {
        int len = keys.length;
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < len; ++i)
        {
            parameters.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(eventId, parameters);
        Log.d(TAG, "logEvent - eventName, parameters");
    }

    /**
     * When timed is true the event stays open until endTimedEvent is called with the same eventId.
     */
    public static void logEvent(String eventId, boolean timed)
    {
        FlurryAgent.logEvent(eventId, timed);
        Log.d(TAG, "logEvent - eventName, isTimed");
    }

    public static void logEvent(String eventId, String [] keys, String [] values, boolean timed)
    {
        int len = keys.length;
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < len; ++i)
        {
            parameters.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(eventId, parameters, timed);
        Log.d(TAG, "logEvent - eventName, parameters, isTimed");
    }

    /**
     * Closes the timed event named eventId and attaches parameters built the same way as in
     * logEvent.
     */
    public static void endTimedEvent(String eventId, String [] keys, String [] values)
    {
        int len = keys.length;
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < len; ++i)
        {
            parameters.put(keys[i], values[i]);
        }
        FlurryAgent.endTimedEvent(eventId, parameters);
        Log.d(TAG, "endTimedEvent - eventName, parameters");
    }

    public static void setEventLoggingEnabled(boolean enabled)
    {
        FlurryAgent.setLogEvents(enabled);
        Log.d(TAG, "setEventLoggingEnabled");
    }
}
