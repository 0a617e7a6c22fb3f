package com.landaren.sdk.payplatform.lasion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.landaren.sdk.payplatform.lasion";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: nap
  public static final String FLAVOR = "nap";
  public static final String APP_VERSION = "2.37.0";
}
