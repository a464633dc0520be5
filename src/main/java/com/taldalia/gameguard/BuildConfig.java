package com.taldalia.gameguard;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.taldalia.gameguard";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
}
