package com.calneria.permission;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.calneria.permission";
  public static final String BUILD_TYPE = "release";
}
