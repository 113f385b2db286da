package net.alberex.android.util;

/**
 * Basic String Utility Class
 */
public class StringUtils {
}
