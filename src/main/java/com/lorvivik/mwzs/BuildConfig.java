package com.lorvivik.mwzs;

/**
 * Build constants; written by hand, since the Maven build has no Android plugin to generate it.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lorvivik.mwzs";
    public static final int VERSION_CODE = 104;
    public static final String VERSION_NAME = "1.0.0";
    /** Turns the app's own logging (Logger2, the HTTP log) on. */
    public static final boolean Log_Switch = false;
}
