package com.belvatec.barnaparichay;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belvatec.barnaparichay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bengaliPhone";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "2.0.5";
}
