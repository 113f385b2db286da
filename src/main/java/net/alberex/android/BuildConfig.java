package net.alberex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.citydrive.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citydrive";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.991";
}
