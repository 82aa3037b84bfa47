/*
 * Stand-in for the Flurry SDK (Constants).
 */
package com.flurry.android;

public class Constants {
    public static final byte FEMALE = 0;
    public static final byte MALE = 1;
}
