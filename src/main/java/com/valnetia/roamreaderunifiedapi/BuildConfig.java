package com.valnetia.roamreaderunifiedapi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnetia.roamreaderunifiedapi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "1.6.4.72";
}
