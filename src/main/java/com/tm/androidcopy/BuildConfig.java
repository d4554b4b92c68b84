package com.tm.androidcopy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tm.androidcopy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "archiver";
  public static final int VERSION_CODE = 12609;
  public static final String VERSION_NAME = "1.26.09";
}
