/*
 * Every logging method has an empty body, so calls discard their message or throwable.
 */
package net.alberex.android.util;

/**
 * Custom logging for release module.
 */

public class SCLog {

    private static final String TAG = "citydrive";


    public static void d(String msg) {}

    public static void e(String msg) {}

    public static void e(Throwable e) {}

}
