package com.aws.android.tsunami;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aws.android.tsunami";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000000280;
  public static final String VERSION_NAME = "3.0.3.14";
  public static final String AUTH_ID_ANDROID_PROD = "YOUR_AUTH_ID";
  public static final String HASH_KEY_ANDROID_PROD = "YOUR_HASH_KEY";
  public static final String WB_PACKAGE_ID = "com.aws.android";
  public static final String LOG_LABEL = "WBWIDGET";
}
