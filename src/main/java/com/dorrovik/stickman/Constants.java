/*
 * Holds the SharedPreferences file name used by Ads and StartActivity.
 */
package com.dorrovik.stickman;

public final class Constants {
    public static String PERSISTENCE_NAME = "hcrcsdmx";
}
