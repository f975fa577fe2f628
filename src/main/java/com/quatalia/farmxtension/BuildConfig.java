package com.quatalia.farmxtension;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatalia.rubbertrace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rubber";
  public static final int VERSION_CODE = 93;
  public static final String VERSION_NAME = "0.54.52";
  public static final String APPCENTER_KEY = "YOUR_APPCENTER_KEY";
  public static final String APP_TYPE = "FarmXtension";
  public static final String COMMODITY = "RUBBER TRACE";
  public static final String PROGRAM_IMAGE_PICKER = "RUBBER TRACE";
  public static final String USE_KOLTIPAY = "NO";
}
