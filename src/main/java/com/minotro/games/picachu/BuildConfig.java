package com.minotro.games.picachu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minotro.games.android.pikachunative";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.1";
  public static final int VERSION_CODE = 22;
}
