package com.mivarex.keymaputils;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.mivarex.keymaputils";
  public static final String BUILD_TYPE = "debug";
}
