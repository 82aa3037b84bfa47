/*
 * Stand-in for the Chartboost SDK (CBLocation): where in the game an ad shows.
 */
package com.chartboost.sdk;

public class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}
