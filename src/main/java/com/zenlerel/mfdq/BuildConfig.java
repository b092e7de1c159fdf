package com.zenlerel.mfdq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenlerel.mfdq";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24101800;
  public static final String VERSION_NAME = "1.4.8";
}
