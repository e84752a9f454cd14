package com.hello.hellochat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hs.gaygaychat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gaygaychat";
  public static final int VERSION_CODE = 118589;
  public static final String VERSION_NAME = "2.1.8";
  // Fields from product flavor: gaygaychat
  public static final String APP_KEY = "6";
}
